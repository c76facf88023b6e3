/*
 * Reads a text file into one String, line by line. Every line, the last included, is followed by
 * the system line separator, so line endings are normalised and a file without a final newline
 * gains one. Calls are serialised on the class. A missing file or a read error returns whatever
 * was read so far, often an empty string.
 */
package com.telrodor.gamebooster.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils
{
    public synchronized static String readFileToString(String filePath)
    {
        StringBuilder fileData = new StringBuilder();
        try
        {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(filePath)));
            String line = null;
            try
            {
                while((line = bufferedReader.readLine()) != null)
                {
                    fileData.append(line);
                    fileData.append(System.getProperty("line.separator"));
                }
            }
            finally
            {
                bufferedReader.close();
            }
        }
        catch(IOException ioEx)
        {
            ioEx.printStackTrace();
        }
        catch(OutOfMemoryError oomErr)
        {
            oomErr.printStackTrace();
        }
        return fileData.toString();
    }
}
