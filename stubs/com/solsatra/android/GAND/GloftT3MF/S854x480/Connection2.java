/*
 * Stands in for the room's realtime session client: one socket to the room relay at the lobby
 * address "host:port" that Connection got from the server. On the wire a frame is a 2-byte
 * big-endian length and that many bytes; the first frame out names the room and the member, the
 * first frame in is the relay's "OK" (or the reason it refuses), and every later frame is a packet
 * from the relay.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

final class Connection2 implements Runnable
{
	// true once the relay has let this member into the room
	volatile boolean ready;
	// the failure that ended the session; the game reads and clears it
	volatile Throwable error;
	private final String address;
	private final String room;
	private String member;
	private volatile Socket socket;
	private DataOutputStream out;
	private volatile boolean closed;
	private boolean active;
	private final Vector inbox = new Vector();

	Connection2(String address, String room)
	{
		this.address = address;
		this.room = room;
	}

	/** Connects on a thread of its own and enters the room as the given member credential. */
	void open(String member)
	{
		this.member = member;
		new Thread(this).start();
	}

	public void run()
	{
		try
		{
			if (address == null || address.lastIndexOf(':') < 0)
				throw new UnknownHostException("no lobby address");
			int colon = address.lastIndexOf(':');
			socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			byte[] hello = (room + "\n" + member).getBytes("UTF-8");
			synchronized (out)
			{
				out.writeShort(hello.length);
				out.write(hello);
				out.flush();
			}
			String answer = new String(readFrame(in), "UTF-8");
			if (!"OK".equals(answer))
				throw new IOException(answer);
			ready = true;
			while (!closed)
				inbox.addElement(readFrame(in));
		}
		catch (EOFException e)
		{
			if (!closed)
				error = new SocketException("Connection closed by the relay");
		}
		catch (IOException e)
		{
			if (!closed)
				error = e;
		}
		finally
		{
			ready = false;
			close();
		}
	}

	private static byte[] readFrame(DataInputStream in) throws IOException
	{
		byte[] frame = new byte[in.readUnsignedShort()];
		in.readFully(frame);
		return frame;
	}

	/** Sends one packet as PacketBuffer built it (length prefix included); dropped before the session is ready. */
	void send(byte[] packet)
	{
		if (!ready)
			return;
		try
		{
			synchronized (out)
			{
				out.write(packet);
				out.flush();
			}
		}
		catch (IOException e)
		{
			error = e;
		}
	}

	/** The next packet from the relay, without its length prefix; null when none is waiting or delivery is off. */
	byte[] receive()
	{
		if (!active || inbox.isEmpty())
			return null;
		byte[] packet = (byte[]) inbox.elementAt(0);
		inbox.removeElementAt(0);
		return packet;
	}

	/** Turns delivery of received packets on or off; packets keep arriving meanwhile. */
	void setActive(boolean active)
	{
		this.active = active;
	}

	void disconnect()
	{
		closed = true;
		ready = false;
		close();
	}

	private void close()
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
	}
}
