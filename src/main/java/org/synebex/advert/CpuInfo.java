/*
 * Reads the start of /proc/cpuinfo into a string, and returns an empty string if opening or
 * reading fails.
 */
package org.synebex.advert;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuInfo
{

    public CpuInfo()
    {
    }
    
    public static String readCpuInfo()
    {
        String result = "";
        
        try
        {
            // At most 1024 bytes are read, so longer content is cut off. Unfilled bytes stay zero,
            // and the nul search below trims them.
            byte buff[] = new byte[1024];
            RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
            reader.read(buff);
            result = new String(buff);
            int nullstart = result.indexOf('\0');
            if(nullstart != -1) result = result.substring(0, nullstart);
        }catch(IOException e)
        {
            e.printStackTrace();
        }

       return result;
    }
}
