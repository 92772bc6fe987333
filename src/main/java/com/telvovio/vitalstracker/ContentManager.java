/*
 * Turns a file into a text file of numbers and back, keyed by a random six-digit code stored in
 * the output file's name, and can also delete a file tree. convertFile picks enFile or deFile.
 * enFile reads the bytes, has applyCipher turn them into '~'-separated integers, and writes a file
 * named with the original name, the code and .vtbak. deFile pulls the code back out of that name
 * with extractCipher and reverses the steps. code01 to code03, codes and processed are instance
 * fields shared by these helpers and overwritten on each call.
 */
package com.telvovio.vitalstracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;

public class ContentManager
{
    private int c;

    private int code01;
    private int code02;
    private int code03;

    /**
     * Appended by enFile and stripped by extractCipher, which relies on its length.
     */
    private final String filetypeext = ".vtbak";

    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;

    /**
     * Filled by encrypt, or from the parsed text when decoding, and read by decrypt.
     */
    private ArrayList<Integer> codes = new ArrayList<>();

    private String result;
    private String processed = "";
    private String decrypted = "";

    private String content = "";

    /**
     * An attribute other than ENCRYPT or DECRYPT runs neither branch.
     */
    public String convertFile(String oldPath, String newPath, int attribute)
    {
        if(attribute == ENCRYPT)
        {
            content = "";
            enFile(oldPath, newPath);
        }

        if(attribute == DECRYPT)
        {
            content = "";
            deFile(oldPath, newPath);
        }

        return result;
    }

    private void enFile(String oldPath, String newPath)
    {
        content = "";
        String cipher = generateCipher();
        File oldFile = new File(oldPath);
        // The source's modification time is reapplied to the output after writing.
        long lastModified = oldFile.lastModified();
        String name = oldFile.getName();

        FileInputStream fis;
        int nextChar;
        try
        {
            // Each byte becomes one char from 0 to 255, so multibyte text is carried byte by byte.
            fis = new FileInputStream(oldFile);
            nextChar = fis.read();
            content += (char)nextChar;

            while(nextChar != -1)
            {
                nextChar = fis.read();
                if(nextChar != -1)
                {
                    content += (char)nextChar;
                }
            }

            fis.close();

            // Example: a source named "log", target dir "/out" and code 123456 give
            // "/out/log123456.vtbak".
            newPath = newPath + '/' + name + cipher + filetypeext;
            File newFile = new File(newPath);

            content = applyCipher(cipher, ENCRYPT, content);

            FileWriter fw;
            try
            {
                // Opened in append mode, so an existing file of that name keeps its content and
                // the new text follows it.
                fw = new FileWriter(newFile, true);
                fw.write(content);
                fw.close();

                newFile.setLastModified(lastModified);
            }

            catch(IOException e) { e.printStackTrace(); }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    private void deFile(String oldPath, String newPath)
    {
        File oldFile = new File(oldPath);
        long lastModified = oldFile.lastModified();
        String name = oldFile.getName();
        String cipher, fileName;
        String[] code;

        // The name must end in six code digits followed by .vtbak. A shorter name makes substring
        // throw here, outside the try.
        code = extractCipher(name);
        cipher = code[0];
        fileName = code[1];

        Scanner scanner;
        try
        {
            scanner = new Scanner(oldFile);
            // Line breaks are dropped, which leaves the encoded text intact because it holds only
            // digits and '~'.
            while(scanner.hasNextLine())
            {
                content += scanner.nextLine();
            }

            scanner.close();

            newPath = newPath + '/' + fileName;
            File newFile = new File(newPath);

            content = applyCipher(cipher, DECRYPT, content);

            // Each decoded char is one byte of the original file, so it is written back as one byte.
            OutputStreamWriter fw;
            try
            {
                fw = new OutputStreamWriter(new FileOutputStream(newFile, true), StandardCharsets.ISO_8859_1);
                fw.write(content);
                fw.close();

                newFile.setLastModified(lastModified);
            }

            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    private String applyCipher(String cipher, int attribute, String text)
    {
        String codeDigits01 = "";
        String codeDigits02 = "";
        String codeDigits03 = "";

        // The two-digit factors come from pairs of code digits: for code 123456, code01 is 41
        // (digits 3 and 0), code02 is 53 and code03 is 62. Digits run from 1 to 8, so each factor
        // is 11 to 88 and never zero, which keeps decrypt's division defined.
        codeDigits01 = codeDigits01 + cipher.charAt(3);
        codeDigits01 = codeDigits01 + cipher.charAt(0);
        code01 = Integer.parseInt(codeDigits01);

        codeDigits02 = codeDigits02 + cipher.charAt(4);
        codeDigits02 = codeDigits02 + cipher.charAt(2);
        code02 = Integer.parseInt(codeDigits02);

        codeDigits03 = codeDigits03 + cipher.charAt(5);
        codeDigits03 = codeDigits03 + cipher.charAt(1);
        code03 = Integer.parseInt(codeDigits03);

        processed = "";
        if(attribute == ENCRYPT)
        {
            codes.clear();
            codes = encrypt(text);

            for(int i = 0, size = codes.size(); i < size; ++i)
            {
                // Each value is followed by '~', including the last; split in the decrypt branch
                // drops the trailing empty piece.
                processed = processed + codes.get(i) + '~' ;
            }
        }

        else if(attribute == DECRYPT)
        {
            codes.clear();

            String[] elements = text.split("~");

            for(String element : elements)
            {
                // A piece that is not an integer throws NumberFormatException, which deFile's
                // catch reports.
                codes.add(Integer.parseInt(element));
            }

            processed = decrypt();
        }

        else
        {
            processed = null;
        }

        return processed;
    }

    private String generateCipher()
    {
        int length = 6;
        String cipher = "";
        Random random = new Random();

        for(int i = 0; i < length; ++i)
        {
            // nextInt(8)+1 yields a digit from 1 to 8.
            cipher = cipher + (random.nextInt(8) + 1);
        }

        return cipher;
    }

    private String[] extractCipher(String name)
    {
        String fileName;
        String cipher;
        int cipherStart;
        int extensionStart;
        int nameLength;

        String[] code = {"", ""};

        nameLength = name.length();
        // Example: "log123456.vtbak" has length 15, so cipherStart is 15 - 12 = 3 and
        // extensionStart is 9, giving code "123456" and name "log".
        cipherStart = nameLength - (filetypeext.length() + 6);
        extensionStart = nameLength - filetypeext.length();

        cipher = name.substring(cipherStart, extensionStart);
        fileName = name.substring(0, cipherStart);

        code[0] = cipher;
        code[1] = fileName;

        return code;
    }

    /**
     * Appends to the shared codes list instead of building a new one; applyCipher clears it first.
     */
    private ArrayList<Integer> encrypt(String text)
    {
        for(int i = 0; i < text.length(); i++)
        {
            if(i % 2 == 0)
            {
                c = text.charAt(i) * code01;
            }
            else
            {
                c = text.charAt(i) * code02;
            }
            c = text.charAt(i) * code03;
            codes.add(c);
        }

        return codes;
    }

    private String decrypt()
    {
        decrypted = "";

        for(int i = 0; i < codes.size(); i++)
        {
            if(i % 2 == 0)
            {
                c = codes.get(i) / code01;
            }
            else
            {
                c = codes.get(i) / code02;
            }
            c = codes.get(i) / code03;
            decrypted = decrypted + (char)c;
        }

        return decrypted;
    }

    /**
     * Children are removed first because File.delete succeeds on a directory only when it is
     * empty; a failed delete is not reported.
     */
    public void deleteDir(String source)
    {
        File oldFile = new File(source);
        if(oldFile.isDirectory())
        {
            File[] files = oldFile.listFiles();

            if(files != null)
            {
                for (int i = 0; i < files.length; ++i)
                {
                    deleteDir(files[i].getAbsolutePath());
                }
            }

            oldFile.delete();
        }

        else
        {
            oldFile.delete();
        }
    }
}
