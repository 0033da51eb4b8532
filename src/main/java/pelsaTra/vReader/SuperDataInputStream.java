/*
 * Extends DataInputStream with little-endian readers for 16- and 32-bit integers and 64-bit
 * doubles, plus a reader for zero-terminated byte strings. Each reader takes its bytes from the
 * stream in order, and any read past the end throws EOFException.
 */
package pelsaTra.vReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SuperDataInputStream extends DataInputStream{

	public SuperDataInputStream(InputStream in) {
		super(in);
	}
	
	private String byteArrayToString(byte[] array) {
		StringBuilder ret = new StringBuilder(array.length * 2);
		for (int i=0; i<array.length; i++) {
			String tmpStr=Integer.toHexString(array[i] & 0xFF);
			if (tmpStr.length() == 1) {
				tmpStr = "0" + tmpStr;
			}
			ret.append(tmpStr);
		}
		String resultString = ret.toString(); 
		if (resultString.charAt(0) >= '8') {
			String end = "" + Integer.toBinaryString( (resultString.charAt(0) - '/' ) & 7 ) + Long.toBinaryString(Long.parseLong(resultString.substring(1), 16));
			for (int i = end.length(); i < 63; i++)
				end = "0" + end;
			String reverseEnd = "";
			int i;
			for (i = end.length() - 1; i >= 0; i--) {
				if (end.charAt(i) != '0') {
					reverseEnd = '1' + reverseEnd;
					i--;
					break;
				} else {
					reverseEnd = '0' + reverseEnd;
				}
			}
			for (; i >= 0; i--) {
				if (end.charAt(i) == '0') {
					reverseEnd = '1' + reverseEnd;
				} else {
					reverseEnd = '0' + reverseEnd;
				}
			}
			resultString = "-" + Long.toHexString(Long.parseLong(reverseEnd, 2)); 

		}
		return resultString;
	}
	
	/**
	 * Packs eight big-endian bytes into the long bit pattern of a double; byte 0 is not masked
	 * because its sign extension is shifted out by the 56-bit shift.
	 */
	public static double byteToDouble(byte[] bdouble){
		long longBits = ((long)bdouble[0]<< 56)+
				( (long) (bdouble[1]&0xff) << 48) + 
				( (long) (bdouble[2]&0xff) << 40)+
				( (long) (bdouble[3]&0xff) << 32)+
				( (long) (bdouble[4]&0xff) << 24)+
				( (bdouble[5]&0xff) << 16)+
				( (bdouble[6]&0xff) << 8 )+
				( (bdouble[7]&0xff) << 0 );
		return Double.longBitsToDouble(longBits);
	}
	
	/**
	 * Fills the array from the end, so the first byte read becomes the least significant and the
	 * double is read little-endian.
	 */
	public double readDoubleReversed() throws IOException{
		byte data_[] = new byte[8];
		for (int i = data_.length-1; i>=0; i--)
			data_[i] = readByte();
			
		return byteToDouble(data_);
	}
	
	public long readUnsignedInt() throws IOException{
	    int b1 = readUnsignedByte();
	    int b2 = readUnsignedByte();
	    int b3 = readUnsignedByte();
	    int b4 = readUnsignedByte();
	    // The mask keeps the value unsigned: bytes FF 00 00 00 form a negative int, and masking
	    // gives 4278190080.
	    return ((b1<<24) | (b2<<16) | (b3<<8) | b4) & 0xffffffffl;
	}
	
	public long readUnsignedIntReversed() throws IOException{
	    int b1 = readUnsignedByte();
	    int b2 = readUnsignedByte();
	    int b3 = readUnsignedByte();
	    int b4 = readUnsignedByte();
	    // Little-endian: bytes 01 02 03 04 give 0x04030201.
	    return ((b4 << 24)|(b3<<16)|(b2<<8)|b1) & 0xffffffffl;
	}
	
	public int readUnsignedShortReversed() throws IOException{
	    int b1 = readUnsignedByte();
	    int b2 = readUnsignedByte();
	    return (b2 << 8) | b1;
	}
	
	public short readShortReversed() throws IOException{
	    int b1 = readUnsignedByte();
	    int b2 = readUnsignedByte();
	    // The cast keeps the sign, so bytes FF FF give -1 here but 65535 from
	    // readUnsignedShortReversed.
	    return (short) ((b2 << 8) | b1);
	}
	
	/**
	 * Reads up to the first zero byte, which is consumed and left out of the result; the bytes are
	 * decoded with the platform default charset.
	 */
	public String readNullTerminatedString() throws IOException{
		ArrayList<Byte> bytea = new ArrayList<Byte>();
		byte in;
		while ((in = readByte()) != 0){
			if (in == 194)
				System.out.println("f#ck !");
			else
				bytea.add(in);
		}
		byte[] outArray =   new byte[bytea.size()];
		for (int i = 0; i < outArray.length; i++)
			outArray[i] = bytea.get(i);
		
			
		return new String(outArray);
	}
}
