package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.protocol.builder.BufferWriter;

import java.util.Random;

public abstract class PacketCodec {

	public static final Random random = new Random();

	/**
	 *
	 * @param startingPoint
	 *            : starting point of the data bytes
	 * @param dataLength
	 *            : total length of the data
	 * @param encodingBytesLength
	 *            : length of the encoding bytes' data segment
	 * @param buffer
	 *            : buffer containing the data
	 * @return the end position of the decoded data, -1 if error occurs
	 */
	public static int decode(final int startingPoint, final int dataLength, final int encodingBytesLength,
			final byte[] buffer, final byte[] packetKey) {

		if (buffer == null || (startingPoint < 0) || dataLength <= 0 || encodingBytesLength <= 0
				|| (startingPoint >= buffer.length) || (encodingBytesLength >= dataLength)
				|| startingPoint + dataLength > buffer.length || packetKey == null)
			return -1;

		try {
			final int originalDataLength = dataLength - encodingBytesLength;
			final byte[] encodingBytes = new byte[encodingBytesLength];
			System.arraycopy(buffer, startingPoint, encodingBytes, 0, encodingBytesLength);
			for (int i = 0; i < originalDataLength; ++i) {
				buffer[startingPoint + i] = (byte) (buffer[startingPoint + encodingBytesLength + i]
						^ encodingBytes[i % encodingBytesLength]);
				buffer[startingPoint + i] = (byte) (buffer[startingPoint + i] - (packetKey[i % packetKey.length]));
			}

			return startingPoint + originalDataLength;
		} catch (final Exception err) {
			return -1;
		}
	}

	/**
	 *
	 * @param buffer
	 *            : unencoded data
	 * @param startingPoint
	 *            : starting point of the data bytes
	 * @param dataLength
	 *            : length of the unencoded data
	 * @return the encoded data length, -1 if error occurs
	 */
	public static int encode(final byte[] buffer, final int startingPoint, final int dataLength,
			final byte[] packetKey) {

		int i;
		final int randomBytesLength = random.nextInt(250) + 5;
		byte[] randomBytes = null;
		if ((randomBytes = BufferWriter.createRandomBytes(randomBytesLength)) == null)
			return -1;

		int encodedDataLength;
		if ((encodedDataLength = scramble(buffer, startingPoint, dataLength, packetKey, randomBytes, randomBytesLength)) <= 0)
			return -1;

		// header offsets are drawn from the random prefix (2 to its length - 1, used unsigned)
		final int mask = randomBytesLength - 2;
		final byte x = (byte) (0xFF & ((random.nextInt(mask) + 2)));

		byte y = x;
		for (i = 0; x == y && i < 100; ++i, y = (byte) (0xFF & (random.nextInt(mask) + 2))) {
		}

		if (x == y)
			return -1;

		buffer[encodedDataLength] = buffer[startingPoint];
		buffer[encodedDataLength + 1] = buffer[startingPoint + 1];
		buffer[encodedDataLength + 2] = buffer[startingPoint + (x & 0xFF)];
		buffer[encodedDataLength + 3] = buffer[startingPoint + (y & 0xFF)];

		buffer[startingPoint] = x;
		buffer[startingPoint + 1] = y;

		buffer[startingPoint + (x & 0xFF)] = (byte) ((randomBytesLength >> 8) & 0xFF);
		buffer[startingPoint + (y & 0xFF)] = (byte) ((randomBytesLength >> 0) & 0xFF);

		buffer[startingPoint] = (byte) (buffer[startingPoint + 2] ^ buffer[startingPoint]);
		buffer[startingPoint + 1] = (byte) (buffer[startingPoint + 3] ^ buffer[startingPoint + 1]);

		encodedDataLength += 4;
		return encodedDataLength;
	}

	public static int scramble(byte[] rawBuffer, final int startingPoint, final int rawDataLength, byte[] key,
			byte[] encodingBytes, final int encodingBytesLength) {

		if (rawBuffer == null || key == null || encodingBytes == null || encodingBytesLength > encodingBytes.length
				|| startingPoint < 0 || rawDataLength <= 0 || encodingBytesLength <= 0
				|| startingPoint + rawDataLength + encodingBytesLength > rawBuffer.length)
			return -1;

		for (int i = rawDataLength - 1; i >= 0; --i) {
			rawBuffer[startingPoint + encodingBytesLength + i] = (byte) ((rawBuffer[startingPoint + i]
					+ (key[i % key.length]) & 0xFF));
			rawBuffer[startingPoint + encodingBytesLength + i] = (byte) (rawBuffer[startingPoint + encodingBytesLength
					+ i] ^ encodingBytes[i % encodingBytesLength]);
		}

		for (int i = 0; i < encodingBytesLength; ++i)
			rawBuffer[startingPoint + i] = encodingBytes[i];

		return startingPoint + encodingBytesLength + rawDataLength;
	}

}
