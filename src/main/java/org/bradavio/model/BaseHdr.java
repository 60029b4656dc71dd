package org.bradavio.model;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Parent of every record header: a 4-character tag at 0x00, the header length at 0x04, then the
 * fields of the record from 0x08 on. All ints are little-endian.
 */
public abstract class BaseHdr {

	/**
	 * Stored times count unsigned seconds from 1904-01-01, which lies this many seconds before
	 * 1970-01-01.
	 */
	protected final static long dateDelta = -2082844800L;
	/**
	 * A header is read into at least this many bytes, so the fields past a shorter header's own
	 * length read as 0 (MHITHdr reads up to 0x102).
	 */
	private final static int READ_SIZE = 0x104;

	/** Header length read at 0x04. */
	protected int size;
	/** Attribute values keyed by the AttributeName ordinal, as MediaInfoHolder expects. */
	protected final Map<Integer, Object> attributes = new HashMap<Integer, Object>();

	public abstract int getSignature();

	public abstract int getWriteSize();

	public abstract void readSpecific(ByteBuffer buffer);

	public abstract void writeSpecific(ByteBuffer buffer);

	/**
	 * The tag as a little-endian read of its 4 characters gives it.
	 */
	public static int asInt(String tag) {
		// Each char of the tag must fit in one byte, or it spills into its neighbour's bits.
		return tag.charAt(0) | tag.charAt(1) << 8 | tag.charAt(2) << 16 | tag.charAt(3) << 24;
	}

	private static String asTag(int signature) {
		// Unsigned shift, so a top byte of 0x80 or more isn't sign-extended.
		return new String(new char[] { (char) (signature & 0xff), (char) (signature >> 8 & 0xff),
				(char) (signature >> 16 & 0xff), (char) (signature >>> 24) });
	}

	/**
	 * Reads the header at the channel's position and leaves the channel right after it.
	 */
	public void read(FileChannel source) throws IOException {
		ByteBuffer head = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		readFully(source, head);
		// 0x00 | 4 | Tag
		if (head.getInt(0) != getSignature())
			throw new IOException("Found " + asTag(head.getInt(0)) + " where "
					+ asTag(getSignature()) + " was expected");
		// 0x04 | 4 | Header Length
		size = head.getInt(4);
		// Under 8 can't cover the tag and length; the rest, size - 8, must still lie in the file,
		// since those 8 bytes are already read.
		if (size < 8 || size - 8 > source.size() - source.position())
			throw new IOException("Invalid header size " + size + " for remaining size "
					+ (source.size() - source.position()));
		// At least READ_SIZE, so readSpecific can read fixed offsets past a short header and get
		// zeros there.
		ByteBuffer buf = ByteBuffer.allocate(Math.max(size, READ_SIZE)).order(ByteOrder.LITTLE_ENDIAN);
		// The 8 bytes already read go back first so offsets count from the tag; the limit stops
		// the channel at this header's end.
		readFully(source, buf.put(head.flip()).limit(size));
		readSpecific(buf.clear().position(8));
	}

	private static void readFully(FileChannel source, ByteBuffer buf) throws IOException {
		while (buf.hasRemaining())
			if (source.read(buf) < 0)
				throw new IOException("Unexpected end of file at " + source.position());
	}

	/**
	 * Writes getWriteSize() bytes: the tag, the header length, then what writeSpecific puts.
	 */
	public void write(FileChannel dest) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(getWriteSize()).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(getSignature());
		buf.putInt(getWriteSize());
		writeSpecific(buf);
		// Bytes writeSpecific doesn't put go out as zeros, and the header length written is always
		// getWriteSize(), whatever was read.
		dest.write(buf.clear());
	}

	public void set(AttributeName name, Object value) {
		attributes.put(name.ordinal(), value);
	}

	public Object get(AttributeName name) {
		return attributes.get(name.ordinal());
	}

	/**
	 * A number as an int, a Boolean as 1 or 0, a Date as its seconds since 1970, and a missing
	 * value as 0.
	 */
	public int getInt(AttributeName name) {
		// Only the low 32 bits survive: a Long id of 0x1234567890 gives 0x34567890.
		return (int) seconds(get(name));
	}

	private static long seconds(Object value) {
		if (value instanceof Date)
			return ((Date) value).getTime() / 1000;
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		return value == null ? 0 : ((Number) value).longValue();
	}

	/**
	 * A stored time, unsigned seconds since 1904, as a Date.
	 */
	public static Date asDate(int stored) {
		// Read unsigned: 0xd0000000 is 3489660928 s since 1904, which is 1406816128 s since 1970.
		return new Date(((stored & 0xffffffffL) + dateDelta) * 1000);
	}

	/**
	 * A Date, or seconds since 1970, as the stored time; a missing value as 0.
	 */
	public static int fromDate(Object date) {
		// Sub-second millis drop and the sum wraps: 1600000000 s becomes 3682844800, stored as
		// -612122496.
		return date == null ? 0 : (int) (seconds(date) - dateDelta);
	}

	/**
	 * Prints the buffer's bytes from 0 to its limit in hex to System.err, 16 a line.
	 */
	public static void dump(ByteBuffer buffer) {
		StringBuilder line = new StringBuilder();
		for (int x = 0; x < buffer.limit(); x++) {
			line.append(String.format("%02x ", buffer.get(x)));
			if (x % 16 == 15 || x == buffer.limit() - 1) {
				System.err.println(line.toString().trim());
				line.setLength(0);
			}
		}
	}
}
