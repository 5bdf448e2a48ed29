/*
 * Resolves path strings to storage. Paths starting with rs:, rstore: or recordstore: (any case)
 * name record stores; anything else names a resource of the application class. createFile proceeds
 * only when the path is absent and openFile only when it exists; each returns null otherwise and
 * passes the path to a new File. The Engine constructor registers the instance that getInstance
 * returns.
 */
package filesystem;

import app.core.Application;
import app.core.Engine;
import app.log.Log;

import drm.FASTTrigger;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class FileSystem
{
	private static FileSystem		instance = null;
	
	public FileSystem(Engine pEngine)
	{
		Log.enter(2, "SIMPLE", "FileSystem.FileSystem()");
		instance = this;
		Log.leave(2, "SIMPLE", "FileSystem.FileSystem()");
	}

	static boolean isRecordStorePath(String pFilePath)
	{
		// Matching is case-insensitive here, but stripRecordStorePrefix is case-sensitive.
		pFilePath = pFilePath.toLowerCase();
		if (pFilePath.startsWith("rs:"))
			return true;
		if (pFilePath.startsWith("rstore:"))
			return true;
		if (pFilePath.startsWith("recordstore:"))
			return true;
		return false;
	}
	
	/**
	 * The checks run in sequence, so "rs:rstore:x" becomes "x". "RS:x" passes isRecordStorePath
	 * but is left unstripped, so the store name stays "RS:x".
	 */
	static String stripRecordStorePrefix(String pPath)
	{
		if (pPath.startsWith("rs:"))
			pPath = pPath.substring(3);
		if (pPath.startsWith("rstore:"))
			pPath = pPath.substring(7);
		if (pPath.startsWith("recordstore:"))
			pPath = pPath.substring(12);
		return pPath;
	}
	
	private static boolean fileExists(String pFilePath)
	{
		RecordStore result   = null;
		boolean     bSuccess = true;
		if (isRecordStorePath(pFilePath))
		{
			pFilePath = stripRecordStorePrefix(pFilePath);
			
			try
			{
				// Opening without creation throws for a missing store, which counts as absent.
				result = RecordStore.openRecordStore(pFilePath, false);
				FASTTrigger.triggerCheck(pFilePath);
				bSuccess = true;
			}
			catch (Exception e) { bSuccess = false; }		
			
    		if (result != null)
			{
    			try
				{
    				result.closeRecordStore();
				}
				catch(Exception e) { }
			}
			System.gc();
		}
		else
		{
			// any other path is looked up as an application resource
			try
			{
				InputStream stream = Application.getInstance().getClass().getResourceAsStream(pFilePath);
				FASTTrigger.triggerCheck(pFilePath);
				// A missing resource gives null, and close then throws, which reports the file as absent.
				stream.close();
				bSuccess = true;
			}
			catch (Exception e) { bSuccess = false; }
		}
		Log.info(2, "FileSystem", "fileExistsAtPath(" + pFilePath + ") = " + ((bSuccess) ? "TRUE" : "FALSE"));
		return bSuccess;
	}
	
	public final File createFile(String pFilePath)
	{
		File pFile = null;
		Log.debug(2, "FileSystem", "createFileAtPath(" + pFilePath + ")");
		// An existing file is never overwritten. An absent non-record path still reaches
		// File.create, which rejects it and leaves a File whose writes are dropped.
		if (fileExists(pFilePath)) return pFile;
		pFile = new File();
		pFile.create(pFilePath);
		return pFile;
	}
	
	public final File openFile(String pFilePath)
	{
		File pFile = null;
		Log.debug(2, "FileSystem", "openFileAtPath(" + pFilePath + ")");		
		// An existing resource path yields a File whose open failed, so its reads return 0 or
		// false.
		if (!fileExists(pFilePath)) return pFile;
		pFile = new File();
		pFile.open(pFilePath);
		return pFile;
	}
	
	/**
	 * deleteRecordStore throws when the store does not exist or is still open, and both cases give
	 * false.
	 */
	public static boolean deleteFile(String pFilePath)
	{
		boolean bSuccess = false;
		if (isRecordStorePath(pFilePath))
		{
			pFilePath = stripRecordStorePrefix(pFilePath);

			try
			{
				RecordStore.deleteRecordStore(pFilePath);
				FASTTrigger.triggerCheck(pFilePath);
				bSuccess = true;
			}
			catch (Exception e) { bSuccess = false; }
		}
		else
		{
			System.out.println("You can ony delete recordstore files");
		}
		
		// Logs the name after the prefix has been stripped.
		Log.debug(2, "FileSystem", "deleteFileAtPath(" + pFilePath + ") = " + ((bSuccess) ? "TRUE" : "FALSE"));
		return bSuccess;
	}
	
	public static FileSystem getInstance()
	{
		return instance;
	}

	/**
	 * Does not set instance, so getInstance keeps whatever the Engine constructor stored.
	 */
	public FileSystem() {}
}
