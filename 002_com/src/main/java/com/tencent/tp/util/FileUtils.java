/*
 * Static helpers that build paths under the app's internal files directory or the external storage
 * root, split paths on '/', and copy, move, size-check, list and delete files through
 * java.io.File. The path builders only join strings and create nothing on disk; createParentDirs
 * is the one that makes directories. moveFile tries a plain rename first and otherwise falls back
 * to copyFile into a '.tmp' sibling, which it then renames over the target, so the source is
 * removed only once the target is complete. Missing files read as false, 0 or an empty array
 * rather than as errors.
 */
package com.tencent.tp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils
{
    public static String getFilesPath(Context ctx, String dirName) throws IOException
    {
        //最终返回用户域目录下文件的绝对路径
        String absPath = null;
        // Only joins the files directory and dirName, so the returned directory may not exist yet.
        File dir = new File(ctx.getFilesDir(), dirName);
        absPath = dir.getAbsolutePath();

        return absPath;
    }

    /**
     * Same path as getFilesPath, with an IOException turned into null; getTmpRootDir passes that
     * null on.
     */
    public static String getFilesPathOrNull(Context ctx, String dirName)
    {
        try
        {
            return getFilesPath(ctx, dirName);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Cuts at the last '/': "/a/b/c.txt" gives "/a/b", "/x" gives "" and a string with no '/'
     * comes back unchanged.
     */
    public static String getParentPath(String path)
    {
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex > -1)
        {
            return path.substring(0, lastIndex);
        }

        return path;
    }
    
    public static void moveFile(String srcPath, String destPath) throws IOException
    {
    	File srcFile = new File(srcPath);
    	File destFile = new File(destPath);
    	
    	// A rename within one file system is the fast path; when it fails, for example across
    	// mount points, the copy route below takes over.
    	if (srcFile.renameTo(destFile))
    	{
    		return;
    	}
    	
    	// Copying into a sibling such as "/d/x.bin.tmp" keeps a half-written file from ever
    	// appearing under the target name.
    	File tmpFile = new File(destPath + ".tmp");
    	try
    	{
    		copyFile(srcFile, tmpFile);
    	}
    	catch (IOException e)
    	{
    		// On a failed copy the partial temp file is removed and the source is left as it was.
    		tmpFile.delete();
    		throw e;
    	}
    	
    	if (!tmpFile.renameTo(destFile))
    	{
    		// The rename can fail because the target already exists, so the old target is removed
    		// and the rename is tried once more.
    		if (destFile.exists())
    		{
    			destFile.delete();
    		}
    		
    		if (!tmpFile.renameTo(destFile))
    		{
    			tmpFile.delete();
    			throw new IOException("rename failed: " + destPath);
    		}
    	}
    	
    	// The source goes only after the target holds the full data.
    	srcFile.delete();
    }
    
    /**
     * The source is opened first, so a missing source throws before the target is created or
     * truncated; each stream has its own finally, and the output closes first.
     */
    private static void copyFile(File src, File dest) throws IOException
    {
    	FileInputStream in = new FileInputStream(src);
    	try
    	{
    		FileOutputStream out = new FileOutputStream(dest);
    		try
    		{
    			byte[] buf = new byte[8192];
    			int n;
    			while ((n = in.read(buf)) != -1)
    			{
    				out.write(buf, 0, n);
    			}
    			// Forces the written bytes to the device before moveFile renames the temp file
    			// into place.
    			out.getFD().sync();
    		}
    		finally
    		{
    			out.close();
    		}
    	}
    	finally
    	{
    		in.close();
    	}
    }
    
    public static boolean fileExists(String absPath) throws IOException
    {
    	File file = new File(absPath);
    	return file.exists();
    }
    
    public static boolean isFileSizeEqual(String absPath, int size) throws IOException
    {
    	// Any size below 1 answers false, so an empty file never matches.
    	if (size < 1)
    	{
    		return false;
    	}
    	
    	File file = new File(absPath);
    	if (!file.exists())
    	{
    		return false;
    	}
    	
    	// The int size widens to long here, so sizes past Integer.MAX_VALUE can't be asked for.
    	if (file.length() == size)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    public static boolean isExternalStorageMounted(Context ctx)
    {
        String state = Environment.getExternalStorageState();
        if ( state.equals(Environment.MEDIA_MOUNTED) )
        {
            return true;
        }
        return false;
    }

    /*
     * 取SD卡路径
     * 如果没有SD卡，则返回null
     */
    public static String getExternalStoragePath(Context ctx) throws IOException
    {
        if (!isExternalStorageMounted(ctx))
        {
            return null;
        }

        String sdPath = "";
        sdPath = Environment.getExternalStorageDirectory().getPath();

        return sdPath;
    }

    /*
     * 取SD卡路径
     * 如果没有SD卡，则返回ctx.getFilesDir()
     */
    public static String getExternalOrFilesPath(Context ctx, String dirName) throws IOException
    {
        //如果没有SD卡，则返回ctx.getFilesDir()
        if (!isExternalStorageMounted(ctx))
        {
            return getFilesPath(ctx, dirName);
        }

        String sdPath = "";
        // On mounted storage dirName is appended to the storage root with '/'; neither branch
        // creates the directory.
        sdPath = Environment.getExternalStorageDirectory().getPath() + "/" + dirName;

        return sdPath;
    }

    //提取文件名：最基本的用法仅需传入一个文件绝对名就可以了
    public static String getFileName(String absName)
    {
        String name = absName;
        int lastIndex = name.lastIndexOf("/");
        if (lastIndex > -1)
        {
            // "/a/b/c.txt" gives "c.txt"; a path ending in '/' gives "".
            name = name.substring(lastIndex + 1, name.length());
        }

        return name;
    }

    /**
     * 创建父目录：FilePath是文件绝对路径
     */
    public static void createParentDirs(String absName) throws IOException
    {
        // For "/d/e/f.txt" this makes "/d/e" and any missing ancestors; the file itself is not
        // created.
        String lastPath = FileUtils.getParentPath(absName);
        FileUtils.makeDirIfAbsent(lastPath);
    }

    private static void makeDirIfAbsent(String absPath) throws IOException
    {
        File destFile = new File(absPath);
        if ( !destFile.exists())
        {
            destFile.mkdirs();
        }
    }
    
    public static void deleteFile(String absPath) throws IOException
    {
    	File file = new File(absPath);
    	// A missing file is not an error, and the result of delete is not reported.
    	if (file.exists())
    	{
    		file.delete();
    	}
    }
    
    /**
     * Same as deleteFile with any IOException dropped.
     */
    public static void deleteFileQuietly(String absPath)
    {
    	try
    	{
    		deleteFile(absPath);
    	}
    	catch (IOException e)
    	{
    		
    	}
    }
    
    public static String[] listFileNames(String absPath) throws IOException
    {
    	ArrayList<String> names = new ArrayList<String>();
    	
    	File dir = new File(absPath);
    	
    	File[] files = dir.listFiles();
    	// listFiles gives null when the path is not a directory or can't be read; that case yields
    	// an empty array rather than null.
    	if (null != files)
    	{
			for (int i = 0; i < files.length; i++)
			{
				names.add(files[i].getName());
			}
		}
    	
    	return names.toArray(new String[names.size()]);
    }
    
    /*
     * 获取文件大小
     */
    public static long getFileLength(String absPath) throws IOException
    {
        long length = 0;
        File file = new File(absPath);
        // A missing file reports 0, the same as an empty one.
        if (file.exists())
        {
            length = file.length();
        }

        return length;
    }
    
    public static String getTmpRootDir(Context ctx)
    {
    	String tmpPath = FileUtils.getFilesPathOrNull(ctx, "tmp");
    	if (tmpPath != null)
    	{
    		// filesDir/tmp minus its last segment is the files directory path itself.
    		return FileUtils.getParentPath(tmpPath);
    	} 
    	else
    	{
    		return null;
    	}
    }
}
