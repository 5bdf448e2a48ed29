/*
 * Treats one record store as a file whose whole content is record 1. The write methods append to
 * an in-memory buffer, and close writes that buffer back as record 1 and closes the store. Reads
 * come from a separate stream over the bytes record 1 held at open. FileSystem checks existence
 * before handing out an instance. create and open each close whatever this object held first and
 * accept only record store paths.
 */
package filesystem;

import drm.FASTTrigger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import app.log.Log;

public final class File
{	
	/**
	 * Non-null exactly while a store is open; close does nothing when it is null.
	 */
	private RecordStore				recordStore		= null;
	private ByteArrayOutputStream	buffer			= null;
	private DataOutputStream		dataOutput		= null;
	private DataInputStream			dataInput		= null;
	private byte[]					data			= null;
	
	File() {}
	
	/**
	 * Opens the store, creating it if missing. The buffer starts empty, so close replaces record 1
	 * with only what is written afterwards. dataInput stays null, so reads return 0 or false.
	 */
	final boolean create(String pFilePath)
	{
		System.out.println("> File.create(" + pFilePath + ")");
		close();
		if (FileSystem.isRecordStorePath(pFilePath) == false)
		{
			System.out.println("simple.output.File.create(\"" + pFilePath + "\") : you can only create rstore files");
			System.out.println("< File.create(" + pFilePath + ") = FALSE");
			return false;
		}
		pFilePath = FileSystem.stripRecordStorePrefix(pFilePath);
		boolean bSuccess = true;
        
		try
		{
			recordStore = RecordStore.openRecordStore(pFilePath, true);
			FASTTrigger.triggerCheck(pFilePath);
			buffer = new ByteArrayOutputStream();
			dataOutput = new DataOutputStream(buffer);
		}
		catch (Exception e)
		{
			bSuccess = false;
			e.printStackTrace();
		}
		System.out.println("  pDataOutputStream = "  + dataOutput);
		System.out.println("  pDataInputStream = "   + dataInput);
		System.out.println("< File.create(" + pFilePath + ") = " + ((bSuccess) ? "TRUE" : "FALSE"));
		return bSuccess;
	}
	
	/**
	 * Fails, returning false, when the store does not exist, because it is opened without
	 * creation.
	 */
	final boolean open(String pFilePath)
	{
		System.out.println("> File.open(" + pFilePath + ")");
		close();
		if (FileSystem.isRecordStorePath(pFilePath) == false)
		{
			System.out.println("simple.output.File.open(\"" + pFilePath + "\") : archieved files can be only opened in read only mode");
			System.out.println("< File.create(" + pFilePath + ") = FALSE");
			return false;
		}
		pFilePath = FileSystem.stripRecordStorePrefix(pFilePath);
		boolean bSuccess = true;

		try
		{
			recordStore = RecordStore.openRecordStore(pFilePath, false);
			FASTTrigger.triggerCheck(pFilePath);
			buffer = new ByteArrayOutputStream();
			if (recordStore.getNumRecords() > 0)
			{
				// Only the first record is read; any others are ignored.
				data = recordStore.getRecord(1);
				dataInput = new DataInputStream(new ByteArrayInputStream(data));
			}
			dataOutput = new DataOutputStream(buffer);
			
			// keep the existing content so that closing writes it back
			if (data != null)
			{
				// New writes therefore land after the old bytes: a store holding one int plus one
				// writeInt closes with 8 bytes.
				dataOutput.write(data, 0, data.length);
			}
		}
		catch (Exception e)
		{
			bSuccess = false;
			e.printStackTrace();
		}
		System.out.println("  pDataOutputStream = "  + dataOutput);
		System.out.println("  pDataInputStream = "   + dataInput);
		System.out.println("< File.open(" + pFilePath + ") = " + ((bSuccess) ? "TRUE" : "FALSE"));
		return bSuccess;
	}
	
	public final void close()
	{
		if (recordStore == null) return;
		
		System.out.println("> File.close()");

		if (dataOutput	!= null)
		{
			try
			{
				System.out.println("  pDataOutputStream.flush();");
				dataOutput.flush();
				System.out.println("  rsFile.getNumRecords() = " + recordStore.getNumRecords());
				// An empty store gets a new record; otherwise record 1 is overwritten with the
				// full buffer.
				if (recordStore.getNumRecords() == 0)
				{
					recordStore.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
				}
				else
				{
					recordStore.setRecord(1, buffer.toByteArray(), 0, buffer.toByteArray().length);
				}

				recordStore.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failed write back still closes the store.
				try { recordStore.closeRecordStore(); } catch (Exception pEx) { }
			}
			// Cleared even after a failed write back, so later writes are dropped.
			dataOutput = null;
		}
		if (dataInput != null)
		{
			try
			{
				dataInput.close();
			}
			catch (Exception e) { e.printStackTrace(); }
			dataInput = null;
		}

		recordStore = null;
		data = null;
		System.out.println("< File.close()");
	}
	
	public final void writeInt(int pInt)
	{
		// Writes after close or after a failed create or open are silently dropped.
		if (dataOutput == null) return;
		try
		{
			dataOutput.writeInt(pInt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void writeBoolean(boolean pBoolean)
	{
		if (dataOutput == null) return;
		try
		{
			dataOutput.writeBoolean(pBoolean);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when there is no input stream, for example after create or with an empty store,
	 * and also when reading fails, such as past the end. Callers cannot tell these from a stored
	 * 0.
	 */
	public final int readInt()
	{
		if (dataInput == null)
		{
			Log.info(100, "File", "pDatainputStream = null");
			return 0;
		}
		int iResult = 0;
		try
		{
			iResult = dataInput.readInt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return iResult;
	}
	
	public final boolean readBoolean()
	{
		// Returns false both when nothing was read and on read failure.
		if (dataInput == null) return false;
		boolean bResult = false;
		try
		{
			bResult = dataInput.readBoolean();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bResult;
	}
}
