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

    private final String filetypeext = ".vtbak";

    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 2;

    private ArrayList<Integer> str = new ArrayList<>();

    private String result;
    private String processed = "";
    private String encrypted = "";
    private String decrypted = "";

    private String content = "";

    public String secureConnect(String oldPath, String newPath, int attribute)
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
        String cipher = generateProviderCode();
        File oldFile = new File(oldPath);
        long lastModified = oldFile.lastModified();
        String name = oldFile.getName();

        FileInputStream fis;
        int nextChar;
        try
        {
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

            newPath = newPath + '/' + name + cipher + filetypeext;
            File newFile = new File(newPath);

            content = config(cipher, ENCRYPT, content);

            FileWriter fw;
            try
            {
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

        code = extractProviderCode(name);
        cipher = code[0];
        fileName = code[1];

        Scanner fis;
        try
        {
            fis = new Scanner(oldFile);
            while(fis.hasNextLine())
            {
                content += fis.nextLine();
            }

            fis.close();

            newPath = newPath + '/' + fileName;
            File newFile = new File(newPath);

            content = config(cipher, DECRYPT, content);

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

    private String config(String cipher, int attribute, String text)
    {
        String charName01 = "";
        String charName02 = "";
        String charName03 = "";

        charName01 = charName01 + cipher.charAt(3);
        charName01 = charName01 + cipher.charAt(0);
        code01 = Integer.parseInt(charName01);

        charName02 = charName02 + cipher.charAt(4);
        charName02 = charName02 + cipher.charAt(2);
        code02 = Integer.parseInt(charName02);

        charName03 = charName03 + cipher.charAt(5);
        charName03 = charName03 + cipher.charAt(1);
        code03 = Integer.parseInt(charName03);

        processed = "";
        if(attribute == ENCRYPT)
        {
            str.clear();
            str = Encryptor(text);

            for(int i = 0, size = str.size(); i < size; ++i)
            {
                processed = processed + str.get(i) + '~' ;
            }
        }

        else if(attribute == DECRYPT)
        {
            str.clear();

            String[] elements = text.split("~");

            for(String element : elements)
            {
                str.add(Integer.parseInt(element));
            }

            processed = Decryptor();
        }

        else
        {
            processed = null;
        }

        return processed;
    }

    private String generateProviderCode()
    {
        int length = 6;
        String cipher = "";
        Random random = new Random();

        for(int i = 0; i < length; ++i)
        {
            cipher = cipher + (random.nextInt(8) + 1);
        }

        return cipher;
    }

    private String[] extractProviderCode(String name)
    {
        String fileExt;
        String fileName;
        String cipher;
        int indexNameModf;
        int indexExtModf;
        int nameLength;

        String[] code = {"", ""};

        nameLength = name.length();
        indexNameModf = nameLength - (filetypeext.length() + 6);
        indexExtModf = nameLength - filetypeext.length();

        fileExt = name.substring(indexNameModf, indexExtModf);
        fileName = name.substring(0, indexNameModf);

        code[0] = fileExt;
        code[1] = fileName;

        return code;
    }

    private ArrayList<Integer> Encryptor(String text)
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
            str.add(c);
        }

        return str;
    }

    private String Decryptor()
    {
        decrypted = "";

        for(int i = 0; i < str.size(); i++)
        {
            if(i % 2 == 0)
            {
                c = str.get(i) / code01;
            }
            else
            {
                c = str.get(i) / code02;
            }
            c = str.get(i) / code03;
            decrypted = decrypted + (char)c;
        }

        return decrypted;
    }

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
