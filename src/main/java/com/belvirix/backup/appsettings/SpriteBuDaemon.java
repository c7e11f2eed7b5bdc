/*
 * Drives a local daemon over the reserved-namespace Unix socket "spritebud" to back up and restore
 * package settings and to copy files in either direction. Each public operation builds a
 * DaemonSendAction and hands it to sendTo, which opens a new socket, runs the action and then
 * closes everything, so each connection carries one command. Each action first writes a header
 * through writeCommand (command code, caller uid, this app's package name, a new token registered
 * with SpriteBuAuthReceiver), then its own payload, then reads the daemon's reply. Backup and
 * restore send a RUN command whose argument list comes from buildArgs, and backup output goes to
 * the file given by getBackupFile.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.belvirix.collections.Lists;
import com.belvirix.io.EndianUtils;
import com.belvirix.io.FilenameUtils;
import com.belvirix.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

public class SpriteBuDaemon
{
	private static final Logger logger = Logger.getLogger(SpriteBuDaemon.class.getSimpleName());
	private static final String OPERATION_BACKUP = "backup";
	private static final String OPERATION_RESTORE = "restore";
	private static final String SPRITEBUD_SOCKET_NAME = "spritebud";
	private static final String BACKUP_FILE_NAME = "appsettingdata.bin";
	
	/**
	 * Command codes that writeCommand puts first in every request header.
	 */
	private static final short IS_ALIVE_COMMAND = 1;
	private static final short RUN_COMMAND = 2;
	private static final short GET_FILE_COMMAND = 3;
	private static final short PUT_FILE_COMMAND = 4;
	
	/**
	 * Values of the first byte of a GET_FILE reply; any other value makes getFile throw a generic
	 * IOException.
	 */
	private static final byte FILE_RESPONSE_OK = 0;
	private static final byte FILE_RESPONSE_NOT_FOUND = 1;
    
    /**
     * isRunning treats any other version reported by IS_ALIVE as a ProtocolException rather than
     * as the daemon being absent.
     */
    private static final int REQUIRED_PROTOCOL_VERSION = 4;
	
	/**
	 * Supplies the package name sent in every header and the cache directory used for the backup
	 * file and checked in sendTo.
	 */
	private Context context;
	
	public SpriteBuDaemon(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Removes any earlier backup file first so the daemon writes to a path with no leftover data;
	 * the result of delete is not checked. Returns only once the daemon reports success, otherwise
	 * launch throws.
	 */
	public void backup(Package pkg) throws IOException
	{
		File backupFile = getBackupFile();
		if( backupFile.exists() )
		{
			backupFile.delete();
		}
		
		launch(
				buildArgs(
						pkg,
						OPERATION_BACKUP,
						backupFile)
				);
	}
	
	/**
	 * The restore file path is passed to the daemon as the -f argument; this side never opens it.
	 */
	public void restore(Package pkg, File restore) throws IOException
	{
		launch(
				buildArgs(
						pkg,
						OPERATION_RESTORE,
						restore)
				);
	}
	
	/**
	 * Asks the daemon for the file at path, streams its content into destination and returns the
	 * metadata block that precedes it; destination is written to but not closed here.
	 */
	public byte[] getFile(final String path, final FileOutputStream destination) throws IOException
	{
		DaemonSendAction<byte[]> sendAction = new DaemonSendAction<byte[]>()
		{
			@Override
			public byte[] send(LocalSocket socket, OutputStream out, InputStream in) throws IOException
			{				
				DataOutputStream writer = new DataOutputStream(out);
				writeCommand(writer, GET_FILE_COMMAND);
				writeUTF8String(writer, path);
            
				DataInputStream reader = new DataInputStream(in);
                
                // The reply starts with one status byte: FILE_RESPONSE_OK,
                // FILE_RESPONSE_NOT_FOUND, or anything else as an error.
                byte result = reader.readByte();
                
                logger.info("GET_FILE result is " + result);
                if(result == FILE_RESPONSE_OK)
                {
                    // The metadata length is a single unsigned byte, so 0 to 255 bytes; a length
                    // of 0 yields an empty array.
                    int metaDataLen = reader.readUnsignedByte();
                    byte[] metadata = new byte[metaDataLen];
                    reader.readFully(metadata, 0, metaDataLen);
                    
                    // content length is read but not needed; the rest of the stream is the content
                    EndianUtils.readSwappedLong(reader);
                    IOUtils.copy(reader, destination);
                    return metadata;
                }
                else if (result == FILE_RESPONSE_NOT_FOUND)
                {
                	throw new FileNotFoundException("Cannot file " + path);
                }
                
                throw new IOException("Unknown error from Daemon");
			}
		};
		
		return sendTo(sendAction);
	}
	
	/**
	 * Request layout: header, path, one-byte metadata length, metadata, the declared length as a
	 * long, then the bytes of source. A nonzero status is logged and thrown as an IOException.
	 */
	public void putFile(final String path, final byte[] metadata, final FileInputStream source, final long length) throws IOException
	{
		DaemonSendAction<Void> sendAction = new DaemonSendAction<Void>()
		{
			@Override
			public Void send(LocalSocket socket, OutputStream out, InputStream in) throws IOException
			{				
				DataOutputStream writer = new DataOutputStream(out);
				writeCommand(writer, PUT_FILE_COMMAND);
				writeUTF8String(writer, path);
            
                writer.writeByte(metadata.length);
                writer.write(metadata);
                EndianUtils.writeSwappedLong(writer, length);
                
                // Copies source to the socket until source is exhausted; the reply is read only
                // after this returns.
                IOUtils.copy(source, writer);
                
                DataInputStream reader = new DataInputStream(in);
                
                // The status is a four-byte integer, and zero means success.
                int result = EndianUtils.readSwappedInteger(reader);
                
                if(result != 0)
                {
                	logger.severe("PUT_FILE_COMMAND command returned error result: " + result);
                	throw new IOException("spritebud returned error code: " + result);
                }

				return null;
			}
		};
		
		sendTo(sendAction);
	}
	
	/**
	 * Checks the socket file under /dev/socket and, when the check below passes, probes the daemon
	 * with IS_ALIVE. Returns true only if the daemon answers with the expected protocol version,
	 * and false when the check fails or the probe hits any I/O error other than a version
	 * mismatch.
	 */
	public boolean isRunning() throws ProtocolException
	{
		File socket = new File("/dev/socket", SPRITEBUD_SOCKET_NAME);
        if (socket.exists() || !socket.canWrite())
        {
            DaemonSendAction<Boolean> sendAction =
                new DaemonSendAction<Boolean>()
            {
                @Override
                public Boolean send(LocalSocket socket, OutputStream out, InputStream in) throws IOException
                {                
                    DataOutputStream writer = new DataOutputStream(out);
                    writeCommand(writer, IS_ALIVE_COMMAND);
                    
                    DataInputStream reader = new DataInputStream(in);
                    
                    // The whole IS_ALIVE reply is the daemon's protocol version as a four-byte
                    // integer.
                    int version = EndianUtils.readSwappedInteger(reader);
                    
                    if (version != REQUIRED_PROTOCOL_VERSION)
                    {
                        logger.severe("Expected protocol version " + REQUIRED_PROTOCOL_VERSION + " found " + version);
                        throw new ProtocolException("spritebud expected protocol version " + REQUIRED_PROTOCOL_VERSION + " found " + version);
                    }
                    
                    return true;
                }
            };
            
            try
            {
                return sendTo(sendAction);
            }
            catch (ProtocolException pe)
            {
            	throw pe;
            }
            catch (IOException ioEx)
            {
            	//suppress remaining exception
            }
        }
        
        return false;
	}
	
    /**
     * Request header shared by all commands: the command as a short, this process's uid as an int,
     * the package name, and a new token, each string in writeUTF8String's length-prefixed form.
     * Because newToken runs here, every command registers a new token before it is sent.
     */
    private void writeCommand(DataOutputStream writer, short command) throws IOException
    {
        EndianUtils.writeSwappedShort(writer, command);
        EndianUtils.writeSwappedInteger(writer, android.os.Process.myUid());
        
        writeUTF8String(writer, context.getPackageName());
        
        writeUTF8String(writer, newToken());
        
        logger.fine("Write command " + command + " to spritebud control socket");
    }
	
	/**
	 * Builds the RUN argument list in a fixed order: operation, -p package, -f file, an optional
	 * -c custom data dir, one -d per data type dir and per directory (each with a path separator
	 * ensured), and one -e per file. For a package with no custom dir and no filters this gives
	 * [operation, -p, name, -f, path]. Unlike SpriteBuRunner there is no executable path and no -t
	 * token, because the token travels in the header.
	 */
	private String[] buildArgs(Package pkg, String operation, File backupFile)
	{
		List<String> args = Lists.newArrayList();
		args.add(operation);

		args.add("-p");
		args.add(pkg.getPackageName());

		args.add("-f");
		args.add(backupFile.getPath());

		if (pkg.hasCustomDataDir()) {
		    args.add("-c");
		    args.add(pkg.getCustomDataDir());
		}

		if (pkg.hasDataTypeFilter()) {
			for (String dir : pkg.getDataTypeDirs()) {
				args.add("-d");
				args.add(FilenameUtils.ensurePathSeparator(dir));
			}
		}

		if (pkg.hasDirectoryFilter()) {
			for (String dir : pkg.getDirectories()) {
				args.add("-d");
				args.add(FilenameUtils.ensurePathSeparator(dir));
			}
		}

		if (pkg.hasFileFilter()) {
			for (String file : pkg.getFiles()) {
				args.add("-e");
				args.add(file);
			}
		}

		return args.toArray(new String[args.size()]);
	}

	/**
	 * A fixed name in the app's internal cache directory, so successive backups reuse the same
	 * path.
	 */
	public File getBackupFile()
	{
		File cacheDir = context.getCacheDir();

		return new File(cacheDir, BACKUP_FILE_NAME);
	}
	
	/**
	 * Creates a random UUID string and registers it with SpriteBuAuthReceiver before returning it,
	 * so the receiver holds the value before it goes out on the socket.
	 */
	private String newToken()
	{
		String token = UUID.randomUUID().toString();
		SpriteBuAuthReceiver.setValidToken(token);
		return token;
	}
	
	/**
	 * Sends RUN with args and blocks until the daemon's four-byte status arrives; any nonzero
	 * status becomes an IOException carrying the code.
	 */
	protected void launch(final String[] args) throws IOException
	{
		logger.finest("{spritebud} Launching: [" + Arrays.toString(args) + "]");

        DaemonSendAction<Void> sendAction = new DaemonSendAction<Void>()
        {
            @Override
            public Void send(LocalSocket socket, OutputStream out, InputStream in) throws IOException
            {
                writeRunCommand(out, args);
                
                logger.finest("Waiting for response from socket");
                
                DataInputStream reader = new DataInputStream(in);
                
                int result = EndianUtils.readSwappedInteger(reader);
                
                if(result != 0)
                {
                    throw new IOException("spritebud returned error code: " + result);
                }

                return null;
            }
        };

        sendTo(sendAction);
	}
	
	/**
	 * Builds the whole RUN request in memory and writes it to the socket in a single write:
	 * header, argument count as a short, then each argument length-prefixed. The count is cast to
	 * short, so it must stay within 32767 arguments.
	 */
	private void writeRunCommand(OutputStream out, String[] args) throws IOException
	{
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(byteStream);
        
		logger.finest("{spritebud} Writing " + args.length + " args to spritebud");
        writeCommand(writer, RUN_COMMAND);
        
        EndianUtils.writeSwappedShort(writer, (short)args.length);
        
        for(String arg : args)
        {
        	writeUTF8String(writer, arg);
        }
        
        writer.flush();
        out.write(byteStream.toByteArray());
        out.flush();
	}
	
	/**
	 * Runs one action on a new connection. Before connecting, it tries to create the app cache
	 * directory if that is absent; a failed mkdir is only logged and does not stop the send. The
	 * action's return value or exception passes straight through to the caller.
	 */
	protected <T> T sendTo(DaemonSendAction<T> sendAction) throws IOException
	{
        if ( !context.getCacheDir().exists() )
        {
            logger.info("Local cache dir " + context.getCacheDir() + " does not exist");
            
            if (!context.getCacheDir().mkdir())
            {
                logger.warning("Failed to make local cache dir " + context.getCacheDir());
            }
        }

        LocalSocket socket = null;
        OutputStream out = null;
        InputStream in = null;
        
        try
        {
            socket = new LocalSocket();
            // The reserved namespace addresses sockets the system creates under /dev/socket, the
            // same location isRunning checks.
            socket.connect(new LocalSocketAddress(SPRITEBUD_SOCKET_NAME, LocalSocketAddress.Namespace.RESERVED));
            out = socket.getOutputStream();
            in = socket.getInputStream();
            
            return sendAction.send(socket, out, in);
        }
        finally
        {
            // Cleanup runs whether the action returned or threw. Each close failure is swallowed
            // so it cannot replace the action's result or exception, and the streams are closed
            // only when a socket was created.
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                }

                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
	}
    
    /**
     * Writes a string as a short byte count followed by its UTF-8 bytes. The limit counts bytes,
     * not characters: "é" counts as 2, and anything over 32767 bytes is rejected with
     * IllegalArgumentException before anything is written. An empty string writes only a zero
     * length.
     */
    protected void writeUTF8String(DataOutputStream writer, String value) throws IOException
    {
        byte[] utf8Bytes = value.getBytes("UTF-8");
        if( utf8Bytes.length > Short.MAX_VALUE )
        {
            throw new IllegalArgumentException("String value is to long");
        }
        
        short len = (short)utf8Bytes.length;
        EndianUtils.writeSwappedShort(writer, len);
        
        if(len > 0)
        {
            writer.write(utf8Bytes, 0, utf8Bytes.length);
        }
    }
    
    /**
     * Callback that sendTo runs with a connected socket and its streams. Implementations write one
     * request and read its reply, and the streams are closed once send returns.
     */
    interface DaemonSendAction<T>
    {
        T send(LocalSocket socket, OutputStream out, InputStream in) throws IOException;
    }
}
