/*
 * Serves a flat, read-only FileSystem view of one box.net folder listing that is held in memory.
 * addAll copies the direct children of a tree node into a name-keyed map and an ordered list, and
 * clear empties both. exists, length and getBoxNetFile look files up by their bare name, ignoring
 * any directory part. Listing works only for the root given to the constructor, and queries find
 * nothing until addAll has run.
 */
package com.belvirix.backup.location.boxnet;

import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;
import com.belvirix.io.FileSystem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.box.objects.BoxAbstractFile;
import net.box.tree.DefaultMutableTreeNode;

public class BoxNetCachedFileSystem implements FileSystem {
      
    private static final Logger logger = Logger.getLogger(BoxNetCachedFileSystem.class.getName());
      
    private File rootDir;

    /**
     * Keyed by the name alone; each entry pairs the listed File with the box.net object that
     * supplies size and lookup results.
     */
    private Map<String, CacheEntry> files;

    /**
     * Keeps insertion order for listFiles and holds the same File objects that the map entries
     * reference.
     */
    private List<File> fileList;
    
    public BoxNetCachedFileSystem(String rootDir) {
        this.rootDir = new File(rootDir);
        this.files = Maps.newHashMap();
        this.fileList = Lists.newArrayList();
    }

    @Override
    public boolean exists(File file) {
        return files.containsKey(file.getName());
    }

    @Override
    public boolean delete(File file) {
        throw new UnsupportedOperationException("Implementation does not support delete()");
    }

    @Override
    public long length(File file) {
        // For a name that is not cached, get returns null and this line throws
        // NullPointerException.
        return files.get(file.getName()).boxFile.getSize();
    }

    @Override
    public File[] listFiles(File dir, FilenameFilter filter) {
        // File.equals compares path strings rather than resolved locations, so dir must be spelled
        // the same way as the constructor's rootDir.
        if (!dir.equals(rootDir)) {
            throw new IllegalArgumentException("Filesystem can only work on / directory. Not " + dir);
        }
        List<File> filteredList = Lists.newArrayList();
        for (File f : fileList) {
            if (filter.accept(dir, f.getName())) {
                filteredList.add(f);
            }
        }
        File[] arr = new File[filteredList.size()];
        return filteredList.toArray(arr);
    }

    @Override
    public File[] listFiles(File dir) {
        if (!dir.equals(rootDir)) {
            throw new IllegalArgumentException("Filesystem can only work on / directory. Not " + dir);
        }
        File[] arr = new File[fileList.size()];
        return fileList.toArray(arr);
    }

    public void addAll(DefaultMutableTreeNode tree) {
        // Reads only direct children, and each user object must be a BoxAbstractFile. Entries
        // build up across calls: a repeated name replaces the map entry but adds a second list
        // element.
        for (int idx = 0; idx < tree.getChildCount(); idx++) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) tree.getChildAt(idx);
            BoxAbstractFile baf = (BoxAbstractFile) dmt.getUserObject();
            File file = new File(baf.getName());
            files.put(baf.getName(), new CacheEntry(file, baf));
            fileList.add(file);
        }
    }
    
    public void clear() {
        files.clear();
        fileList.clear();
    }
    
    static class CacheEntry {
        final File proxyFile;
        final BoxAbstractFile boxFile;
        
        public CacheEntry(final File file, final BoxAbstractFile boxFile) {
            this.proxyFile = file;
            this.boxFile = boxFile;
        }
    }
    
    public File getRootDir() {
        return rootDir;
    }
    
    public BoxAbstractFile getBoxNetFile(File file) {
        return files.get(file.getName()).boxFile;
    }
}
