/*
 * Owns the active schedule and hands the IScheduleRunner each next run time. The constructor
 * rebuilds the schedule, base file name and location type from preferences and snapshots them. The
 * set methods replace the in-memory schedule and stage a new location and file name. commit either
 * disables everything, or writes the preferences and calls reschedule to cancel and re-arm the
 * runner. saveCurrent and revert manage a single snapshot for undoing edits, and the
 * scheduled-selection Index lives in its own file under the device data directory.
 */
package com.belvirix.backup.scheduling;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.FileStreamImageWriter;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.StreamImageReader;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.io.FileOutputStreamWithPosition;
import com.belvirix.io.IOUtils;
import com.belvirix.scheduling.IScheduleRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduleManager implements IScheduleManager 
{
    private final IScheduleRunner runner;

    /**
     * The schedule in effect or being edited; it is null after a committed disable, which
     * isEnabled treats the same as a NeverSchedule.
     */
    private ISchedule currentSchedule;

    private File scheduledIndexFile;

    private String baseFileName;
    private OperationLocationType locationType;
    
    /**
     * Snapshot for revert, set by the constructor and by saveCurrent and cleared by revert.
     */
    private ISchedule savedSchedule;

    private final Context context;
    private final Logger logger;
    
    /**
     * Location and file name staged by the set methods and by revert, applied only by commit.
     */
    private String newBaseFileName;
    private OperationLocationType newLocationType;
    private String savedBaseFileName;
    private OperationLocationType savedLocationType;

    private static final String SCHEDULED_INDEX_DIRECTORY = "scheduled_indexes";

	public static final String SCHEDULE_INDEX_FILENAME = "scheduleIndex.sbi";    

    @Inject
    public ScheduleManager(IScheduleRunner runner, Context context, IPathServer pathServer, Logger logger)
    {
        this.runner = runner;
        this.context = context;
        this.logger = logger;

        this.currentSchedule = null;

        // Points at scheduleIndex.sbi inside the scheduled_indexes folder of the device data
        // directory, creating that folder first if it is absent.
        this.scheduledIndexFile = new File(getScheduledIndexDirectory(pathServer, context) + File.separator + SCHEDULE_INDEX_FILENAME);
        
        // Loading must come before the snapshot so that an immediate revert restores what was
        // persisted.
        loadCurrent(context);
        savedSchedule = currentSchedule;
        savedBaseFileName = baseFileName;
        savedLocationType = locationType;
    }

    private void loadCurrent(Context context)
    {
        // The stored type picks an empty subclass, which then fills its own fields from the same
        // default preferences.
        ScheduleType schtype = SchedulePrefs.getSchedulingType(context);
        switch (schtype)
        {
            case Daily:
                currentSchedule = new DailySchedule();
                break;
            case Weekly:
                currentSchedule = new WeeklySchedule();
                break;
            case TwoWeekly:
                currentSchedule = new TwoWeeklySchedule();
                break;
            case Monthly:
                currentSchedule = new MonthlySchedule();
                break;
            case Never:
                currentSchedule = new NeverSchedule();
                break;
        }

        if(currentSchedule != null)
        {
            currentSchedule.loadPrefs(SchedulePrefs.getSharedPreferences(context));
        }

        baseFileName = SchedulePrefs.getBaseFileName(context);
        locationType = SchedulePrefs.getLocationType(context);
    }

    @Override
    public long current() 
    {
        return currentSchedule.current();
    }

	@Override
	public long getLastReset() {
		return currentSchedule.getLastReset();
	}    
	
	@Override
	public ISchedule getCurrentSchedule()
	{
		return currentSchedule;
	}
    
    @Override
    public Index getScheduleSelections()
    {
        // Yields null, not an empty Index, when the file is missing, fails its format check or
        // cannot be read; the last two cases are logged as warnings.
        Index index = new Index();
        if(!scheduledIndexFile.exists())
        {
            index = null;
        }
        else
        {
            FileInputStream fis = null;
    		try 
    		{
    			try
    			{
    				fis = new FileInputStream(scheduledIndexFile);
    				IImageReader imageReader = new StreamImageReader(fis);
    				index.read(imageReader);
    			}
    			finally
    			{
    				// A failure while closing is treated like a failure while reading
    				if(fis != null)
    				{
    					fis.close();
    				}
    			}
    		} 
    		catch (ImageFileFormatException e) 
    		{
    			logger.warning("Saved schedule selections is corrupt, ignorning");
                index = null;
    		} 
    		catch (IOException e) 
    		{
    			logger.log(Level.WARNING, "IOException loading schedule selections, ignorning", e);
                index = null;
    		} 
        }

        return index;
    }
    
    @Override
	public void saveScheduleSelections(Index index)
	{
    	FileOutputStreamWithPosition output = null;
    	// Any failure, including one thrown by Index.write, becomes an IllegalStateException, and
    	// the stream is closed quietly either way.
    	try {
    		output = new FileOutputStreamWithPosition(this.scheduledIndexFile, false);
    		IImageWriter writer = new FileStreamImageWriter(output);
    		
    		index.write(writer);
    	} catch(Exception e) {
    		throw new IllegalStateException("Cannot create schedule selection index file", e);
    	} finally {
    		IOUtils.closeQuietly(output);
    	}
	}    

    @Override
    public void disable(Context context)
    {
        // Only swaps the in-memory schedule; the runner is not cancelled and the preferences stay
        // as they are until commit reaches setNever.
        currentSchedule = new NeverSchedule();
    }

    @Override
    public long reschedule()
    {
        // Cancels the runner first when a schedule is active, then hands it the freshly computed
        // time and persists the schedule's fields, including the new current value.
        if(this.isEnabled())
        {
            logger.info("Reschedule:");
            logger.info("  curr  : " + currentSchedule);
            logger.info("  saved : " + savedSchedule);
            
            logger.finest("Current schedule enabled, cancelling");
            runner.cancel();
        }

        // A NeverSchedule throws UnsupportedOperationException here; commit routes only enabled
        // schedules to this method.
        long next = currentSchedule.reschedule();
        logger.finest("ISchedule returned " + next + " for next schedule");
        runner.schedule(next);
        
        currentSchedule.storePrefs(SchedulePrefs.getSharedPreferences(context));
        
        return currentSchedule.current();
    }

    /**
     * Cancels the runner, writes the disabled preferences, and leaves currentSchedule null rather
     * than a NeverSchedule.
     */
    private void setNever(Context context)
    {
        logger.finest("Current schedule is being disabled");
        runner.cancel();

        SchedulePrefs.setScheduleDisabled(context);
        currentSchedule = null;
    }

    @Override
    public void setDaily(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute)
    {
        // Constructing the schedule already computes its next run time; the runner is not touched
        // until commit.
        currentSchedule = new DailySchedule(hour, minute);
        
        newBaseFileName = baseFileName;
        newLocationType = locationType;
    }

    @Override
    public void setMonthly(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute, BitSet days)
    {
        currentSchedule = new MonthlySchedule(hour, minute, days);
        
        newBaseFileName = baseFileName;
        newLocationType = locationType;
    }

    @Override
    public void setWeekly(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute, BitSet daysOfWeek)
    {
        currentSchedule = new WeeklySchedule(hour, minute, daysOfWeek);
        
        newBaseFileName = baseFileName;
        newLocationType = locationType;
    }

    @Override
    public void setTwoWeekly(Context context, OperationLocationType locationType, String baseFileName, int hour, int minute, BitSet daysOfWeek)
    {
        currentSchedule = new TwoWeeklySchedule(hour, minute, daysOfWeek);
        
        newBaseFileName = baseFileName;
        newLocationType = locationType;
    }

    @Override
    public boolean isEnabled()
    {
        return this.currentSchedule != null && !(this.currentSchedule instanceof NeverSchedule);
    }

    /**
     * Makes the given values the committed ones and writes the type, location, file name and the
     * index file's canonical path, then the schedule's own fields. It finally reschedules, which
     * stores those fields again with the new run time.
     */
    private void storeCurrent(Context context, ISchedule schedule, OperationLocationType locationType, String baseFileName, ScheduleType scheduleType)
    {
        currentSchedule = schedule;

        this.baseFileName = baseFileName;
        this.locationType = locationType;
        
        try
        {
            SchedulePrefs.setScheduleEnabled(
                    context,
                    scheduleType,
                    newLocationType,
                    baseFileName,
                    scheduledIndexFile.getCanonicalPath());
        }
        catch(IOException e)
        {
            // A failure to resolve the canonical path aborts the commit before any preference is
            // written, though the in-memory fields above have already changed.
            throw new IllegalStateException("Error with scheduled index file path", e);
        }

        if(currentSchedule != null)
        {
            currentSchedule.storePrefs(SchedulePrefs.getSharedPreferences(context));
        }

        logger.finest("About to reschedule " + scheduleType);
        reschedule();
    }
    
    @Override
    public void commit(Context context)
    {
        // A missing or disabled schedule is persisted as disabled; any other is stored with the
        // staged location and file name, which start null and are set only by a set method or
        // revert.
        if(currentSchedule == null || currentSchedule instanceof NeverSchedule)
        {
            setNever(context);
        }
        else
        {
            storeCurrent(
                    context, 
                    currentSchedule, 
                    newLocationType, 
                    newBaseFileName, 
                    currentSchedule.getScheduleType());

        }
        
        logger.info("Committed:");
        logger.info("  curr  : " + currentSchedule);
        logger.info("  saved : " + savedSchedule);
    }
    
    @Override
    public void saveCurrent()
    {
    	// Keeps a reference; since the set methods build new schedule objects, later set calls do
    	// not alter the snapshot.
    	savedSchedule = currentSchedule;
    	savedBaseFileName = baseFileName;
    	savedLocationType = locationType;
    	
    	logger.info("saveCurrent:");
        logger.info("  curr  : " + currentSchedule);
        logger.info("  saved : " + savedSchedule);
    }
    
    @Override
    public void revert(Context context, boolean commit)
    {
    	logger.info("Reverting with commit " + commit);
        logger.info("  from : " + currentSchedule);
        logger.info("  to   : " + savedSchedule);	
    	
        // A null snapshot, as left by an earlier revert or saved after a committed disable,
        // becomes a NeverSchedule, so a second revert without saveCurrent in between disables the
        // schedule.
        currentSchedule = savedSchedule;

        if(currentSchedule == null)
        	currentSchedule = new NeverSchedule();
        
        savedSchedule = null;
        
        // The location and file name saved with the schedule replace any staged or committed edit.
        newBaseFileName = savedBaseFileName;
        newLocationType = savedLocationType;
        
        // Without commit the restored schedule exists only in memory and the runner is left as it
        // was.
        if(commit)
        	commit(context);
    }

    /**
     * mkdir creates only the last level, so the device data directory itself must already exist.
     */
    private static String getScheduledIndexDirectory(IPathServer pathServer, Context context)
    {
        String scheduledIndexDirectory = pathServer.getDeviceDataDirectory(context) + File.separator + SCHEDULED_INDEX_DIRECTORY;
        File indexDir =  new File(scheduledIndexDirectory);
        if(!indexDir.exists())
        {
            indexDir.mkdir();
        }

        return scheduledIndexDirectory;
    }

    @Override
    public String getBaseFileName(Context context)
    {
        // Returns the committed name, not a staged one; the context argument is not used.
        return baseFileName;
    }

    @Override
    public OperationLocationType getOperationLocationType()
    {
        return locationType;
    }
    
    @Override
    public void setResetTime() { currentSchedule.setResetTime(); }
}
