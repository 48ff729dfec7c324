package com.solsatra.android.GAND.GloftT3MF.S854x480;

/**
 * Big-endian packet held in a fixed 2048-byte buffer. Writes start at index 2 because bytes 0 and
 * 1 are filled later by writeLength.
 */
public final class PacketBuffer
{
	int readLimit = 0;
	// the first two bytes hold the payload length
	int position = 2;
	byte[] buffer = new byte[2048];

	public final void writeByte(byte b)
	{
		buffer[this.position++] = b;
	}

	private void writeShort(short value)
	{
		buffer[this.position++] = (byte)(0xFF & value >> 8);
		buffer[this.position++] = (byte)(value & 0xFF);
	}

	public final void writeInt(int value)
	{
		buffer[this.position++] = (byte)(value >> 24);
		buffer[this.position++] = (byte)(0xFF & value >> 16);
		buffer[this.position++] = (byte)(0xFF & value >> 8);
		buffer[this.position++] = (byte)(value & 0xFF);
	}

	public final void writeString(String text, boolean fourByteLength)
	{
		// A null or empty string writes a zero length, four bytes when fourByteLength asks for them.
		if ((text == null) || (text.length() <= 0))
		{
			if (fourByteLength)
				writeInt(0);
			else
				writeShort((short)0);
		}
		else
		{
			// The length is the encoded byte count, cast to short.
			byte[] bytes = text.getBytes();
			short i = (short)bytes.length;
			if (fourByteLength)
				writeInt(i);
			else
				writeShort(i);

			System.arraycopy(bytes, 0, this.buffer, this.position, i);

			this.position = (i + this.position);
		}
	}

	public final byte readByte()
	{
		if (this.position >= this.readLimit)
			return (byte)0;

		return this.buffer[this.position++];
	}

	public final short getShort()
	{
		// When fewer than two bytes remain before readLimit, this returns 0 and position does not
		// move.
		if (this.position > -2 + this.readLimit)
			return (short)0;
		int i = 0;

		i = i | (this.buffer[this.position++] & 0xFF) << 8;

		return (short)(i | this.buffer[this.position++] & 0xFF);
	}

	public final int getInt()
	{
		if (this.position > -4 + this.readLimit)
			return 0;
		int i = 0;

		i |= (this.buffer[this.position++] & 0xFF) << 24;
		i |= (this.buffer[this.position++] & 0xFF) << 16;
		i |= (this.buffer[this.position++] & 0xFF) << 8;
		return i | this.buffer[this.position++] & 0xFF;
	}

	public final String readString(boolean fourByteLength)
	{
		// The length is read as four bytes when fourByteLength is set, else as two, as writeString
		// wrote it. A zero or negative length, or one that would run past byte 2048, returns null
		// without moving past the string.
		int i = fourByteLength ? getInt() : getShort();
		if ((i > 0) && (this.position <= 2048 - i))
		{
			byte[] data = new byte[i];
			System.arraycopy(this.buffer, this.position, data, 0, i);
			this.position = (i + this.position);
			return new String(data);
		}
		return null;
	}

	public final byte[] toByteArray()
	{
		byte[] data = new byte[this.readLimit];
		System.arraycopy(this.buffer, 0, data, 0, this.readLimit);
		// Position rewinds to 0, so reading starts at the two length bytes. With readLimit at 0,
		// later reads return 0 or null until writeLength sets it again.
		this.position = 0;
		this.readLimit = 0;
		return data;
	}

	// stores the payload length in the two header bytes
	public final void writeLength()
	{
		// Example: after five payload bytes, position is 7 and the header holds 0x00 0x05.
		this.readLimit = this.position;

		buffer[0] = (byte)(0xFF & (this.readLimit - 2) >> 8);
		buffer[1] = (byte)(this.readLimit - 2);

	}
}
