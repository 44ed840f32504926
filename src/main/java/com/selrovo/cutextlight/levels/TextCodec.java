package com.selrovo.cutextlight.levels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class TextCodec {
	// Builds two chars from the little-endian UTF-16 bytes of the first two input characters, swapped back; empty on failure.
	public static String packChars(String q){
		String Q ="";
		try{ 
			q = URLEncoder.encode(q,"UTF-16LE");
			char char1 = (char) Integer.parseInt((q.substring(4, 4+2)+q.substring(1, 1+2)),16);
			char char2 = (char) Integer.parseInt((q.substring(10, 10+2)+q.substring(7, 7+2)),16);
			Q = Character.toString(char1)+Character.toString(char2);		
		}catch (UnsupportedEncodingException e) {
		}catch (Exception e){}		
		return Q;
	}        
}
