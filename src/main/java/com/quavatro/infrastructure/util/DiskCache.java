/*
 * Provides one cache folder under RT.defaultVoice. The first getInstance call creates the folder
 * if needed, logs diagnostics about it and its parent, places .nomedia files and trims the folder
 * once. Later calls return that same instance whatever subpath they pass. A failure to create a
 * file is logged and does not stop construction.
 */
package com.quavatro.infrastructure.util;

import android.os.Environment;

import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;

import java.io.File;
import java.io.IOException;

public final class DiskCache
{
	/**
	 * Created lazily on the first call, and the subpath given then fixes the folder for the rest
	 * of the process.
	 */
	private static DiskCache instance;
	
	private File directory;

	private DiskCache(String subpath)
	{
		File baseDir = new File(RT.defaultVoice);

		File folder = new File(baseDir, subpath);

		if (!folder.exists())
		{
			String logMsg = null;
			
			DLOG.log();

			folder.mkdirs();

			logMsg = "存在: " + folder + " " + folder.exists();
			
			DLOG.log();

			logMsg = "状态: " + Environment.getExternalStorageState();
			
			DLOG.log();

			logMsg = "是否目录: " + folder + " " + folder.isDirectory();
			
			DLOG.log();

			logMsg = "可读: " + folder + " " + folder.canRead();
			
			DLOG.log();
			
			logMsg = "可写: " + folder + " " + folder.canWrite();
			
			DLOG.log();

			File parent = folder.getParentFile();
			
			logMsg = "存在: " + parent + " " + parent.exists();
			
			DLOG.log();

			logMsg = "是否目录: " + parent + " " + parent.isDirectory();
			
			DLOG.log();

			logMsg = "可读: " + parent + " " + parent.canRead();
			
			DLOG.log();

			logMsg = "可写: " + parent + " " + parent.canWrite();
			
			DLOG.log();

			// The parent also gets a .nomedia file, but only when the folder had to be created.
			File file = new File(parent, ".nomedia");

			if (!file.exists())
			{
				try
				{
					logMsg = "创建文件: " + file;
					
					DLOG.log();
					
					file.createNewFile();
				}
				catch (IOException exception)
				{
					DLOG.log();
				}
			}
		}

		// The folder's own .nomedia file is created whenever it is absent, whether or not the
		// folder is new.
		File file = new File(folder, ".nomedia");

		if (!file.exists())
		{
			try
			{
				
				DLOG.log();
				
				file.createNewFile();
			}
			catch (IOException exception)
			{
				DLOG.log();
			}
		}

		if (folder.isDirectory())
		{
			file.exists();
		}

		directory = folder;

		// Trimming runs only here, so it happens once per process, when the singleton is built.
		trimCache();
	}

	public static DiskCache getInstance(String subpath)
	{
		if (instance == null)
		{
			instance = new DiskCache(subpath);
		}

		return instance;
	}

	// Deletes the first 20 files once the cache holds more than 100.
	private void trimCache()
	{
		String[] files = directory.list();
		
		if (files != null)
		{
			String logMsg = null;

			logMsg = "缓存区的文件个数: " + files.length;
			
			DLOG.log();
			
			if (files.length > 100)
			{
				logMsg = "Disk cache found to : " + files;
				
				DLOG.log();
				
				// With 130 entries, the first 20 names in the listing are deleted and 110 remain;
				// the listing is not sorted, so nothing is chosen by age, and the folder's
				// .nomedia file is counted and may be among them.
				for (int i = 0; i < 20; i++)
				{
					File delFile = new File(directory, files[i]);

					logMsg = "  正在清除: " + delFile.getName();
					
					DLOG.log();
					
					delFile.delete();
				}
			}
		}
	}
}
