/*
 * Keeps named stores of byte records, each held in memory as a list and saved to its own file in
 * an "rms" folder under the app's files directory. openStore loads the whole file into that list,
 * and each addRecord or setRecord writes the whole list back through write. The file holds an int
 * count, then an int length and the bytes for each record. The context in ContextHolder must be
 * set before any call, because storeFile reads it.
 */
package platform.device.storage;

import com.solsatra.android.util.ContextHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Named record stores, one file each under the app's files folder. Record ids start at 1. The
 * whole store is read on open and written back on every change.
 */
public class StoreManager
{
	private final File file;
	/**
	 * A record's id is its index here plus one.
	 */
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	private StoreManager(File file)
	{
		this.file = file;
	}

	private static File storeFile(String name)
	{
		File dir = new File(ContextHolder.getContext().getFilesDir(), "rms");
		// The folder may already exist, so the result is not checked.
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * A missing store is created only when create is true; otherwise it throws.
	 */
	public static StoreManager openStore(String name, boolean create) throws StoreException
	{
		StoreManager store = new StoreManager(storeFile(name));
		if (!store.file.exists())
		{
			if (!create)
				throw new StoreException("no store " + name);
			// A new store is written at once with a count of 0, so a later openStore(name, false)
			// finds it.
			store.write();
			return store;
		}
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try
			{
				// For one record {1, 2, 3} the file reads: int 1, int 3, then bytes 1 2 3. A
				// cut-short file raises EOFException here, which is turned into a StoreException.
				int n = in.readInt();
				for (int i = 0; i < n; i++)
				{
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					store.records.add(data);
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new StoreException(e.toString());
		}
		return store;
	}

	public static void deleteStore(String name) throws StoreException
	{
		// File.delete returns false both for a missing file and for one it could not remove, and
		// both are reported as "no store".
		if (!storeFile(name).delete())
			throw new StoreException("no store " + name);
	}

	private void write() throws StoreException
	{
		try
		{
			// FileOutputStream truncates the file, so each save rewrites it from the start. The
			// list already holds the change if this throws.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try
			{
				out.writeInt(records.size());
				for (byte[] data : records)
				{
					out.writeInt(data.length);
					out.write(data);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new StoreException(e.toString());
		}
	}

	public int getNumRecords()
	{
		return records.size();
	}

	private void checkId(int id) throws StoreException
	{
		// Valid ids run from 1 to the record count. On an empty store every id throws.
		if (id < 1 || id > records.size())
			throw new StoreException("invalid record id " + id);
	}

	public byte[] getRecord(int id) throws StoreException
	{
		checkId(id);
		// A copy is returned, so a caller that edits it does not change the stored record.
		return records.get(id - 1).clone();
	}

	public int addRecord(byte[] data, int offset, int len) throws StoreException
	{
		byte[] copy = new byte[len];
		// A bad offset or length throws from arraycopy, not as a StoreException. For example, data
		// {9, 1, 2, 3} with offset 1 and length 3 stores {1, 2, 3}.
		System.arraycopy(data, offset, copy, 0, len);
		records.add(copy);
		write();
		// The new id is the new size, so the first record added gets id 1.
		return records.size();
	}

	public void setRecord(int id, byte[] data, int offset, int len) throws StoreException
	{
		checkId(id);
		byte[] copy = new byte[len];
		System.arraycopy(data, offset, copy, 0, len);
		// The record is replaced in place, so no other id shifts.
		records.set(id - 1, copy);
		write();
	}
}
