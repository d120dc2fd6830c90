/*
 * Decrypts a text payload in three stages: a subclass supplies an image stream through
 * decryptKeyFile, decryptRSAPKey reads an RSA public key out of the lowest bits of that image's
 * pixels, and the payload, written as pairs of base-62 digits, is turned into bytes and
 * RSA-decrypted block by block with that key. decrypt is the only public entry point, and any
 * exception along the way makes it return an empty string. The pixel cursor fields are shared by
 * decryptRSAPKey and incrementPixel, and the key image is decoded again on every decrypt call.
 */
package com.syvitia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

abstract public class IGGMetaConfigDecryptor{

    private final static String TAG = "IGGMetaConfigParser";
    private int pixelCol;
    private int pixelRow;

    public IGGMetaConfigDecryptor(Context context) {
    }

    public String decrypt(String encryptedData){
        return decryptInternal(encryptedData);
    }

    private String decryptInternal(String encryptedData) {
        try {
            // Java evaluates arguments left to right, so the payload is converted before the key
            // image is read; a failure at any stage lands in the catch below.
            return decryptByRSA(encryptDataToBinary(encryptedData), createPublicKey(decryptRSAPKey()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Reads the public key hidden in the lowest bits of the key image's pixel colours:
    // first a 64-bit byte count, then that many bytes.
    private String decryptRSAPKey()
    {
        // These are reset on every call because decrypt reads the key again from pixel (0,0), and
        // the fields still hold the position where the last read stopped.
        this.pixelCol = 0;
        this.pixelRow = 0;
        try
        {
            final InputStream inputStream = this.decryptKeyFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The image is copied to ARGB_8888 so each pixel reads as one colour int; if decoding
            // fails, decodeStream returns null and the exception that follows is caught below.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream).copy(Bitmap.Config.ARGB_8888, true);
            long numBytes = 0L;
            for(int bitIndex = 0; bitIndex < Long.SIZE; bitIndex ++)
            {
                // Bits cycle through the red, blue and green channels of one pixel in that order,
                // so three consecutive bits share a pixel and the cursor moves on only after the
                // green bit.
                if((bitIndex % 3) == 0)
                {
                    if((Color.red(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1)
                    {
                        numBytes |= (long) (1 << (Long.SIZE - 1 - bitIndex));
                    }
                }
                else if((bitIndex % 3) == 1)
                {
                    if((Color.blue(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1)
                    {
                        numBytes |= (long) (1 << (Long.SIZE - 1 - bitIndex));
                    }
                }
                else
                {
                    if((Color.green(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1)
                    {
                        numBytes |= (long) (1 << (Long.SIZE - 1 - bitIndex));
                    }
                    this.incrementPixel(bitmap.getWidth());
                }
            }
            Log.v(TAG, "numBytes:"+numBytes);
            Log.v(TAG, "got number of bytes from overhead");

            // The 64 length bits fill 21 whole pixels (63 bits) and the red channel of a 22nd,
            // which the loop does not advance past, so this step skips the rest of that pixel and
            // the payload starts on a fresh red channel.
            this.incrementPixel(bitmap.getWidth());
            for(int byteIndex = 0; byteIndex < numBytes; byteIndex ++)
            {
                int currentByte = 0;
                for(int bitIndex = 0; bitIndex < 8; bitIndex ++)
                {
                    // The channel follows the running bit count within the payload, so the
                    // red-blue-green cycle continues across byte boundaries: byte 1 bit 0 is
                    // payload bit 8, and 8 % 3 = 2 selects green; bits fill each byte from the
                    // most significant down.
                    if((byteIndex * 8 + bitIndex) % 3 == 0)
                    {
                        if((Color.red(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1)
                        {
                            currentByte |= 1 << (8 - 1 - bitIndex);
                        }
                    }
                    else if((byteIndex * 8 + bitIndex) % 3 == 1)
                    {
                        if((Color.blue(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1)
                        {
                            currentByte |= 1 << (8 - 1 - bitIndex);
                        }
                    }
                    else
                    {
                        if((Color.green(bitmap.getPixel(this.pixelCol, this.pixelRow)) & 1) == 1)
                        {
                            currentByte |= 1 << (8 - 1 - bitIndex);
                        }
                        this.incrementPixel(bitmap.getWidth());
                    }
                }
                bos.write(currentByte);
            }
            return bos.toString();
        }
        catch(Exception e)
        {
            Log.e(TAG, "exception", e);
        }
        return "";
    }

    private void incrementPixel(int width)
    {
        this.pixelCol++;
        if(this.pixelCol == width)
        {
            this.pixelCol = 0;
            this.pixelRow++;
        }
    }

    private byte[] encryptDataToBinary(String encryptedData)
    {
        // Two characters make one byte, so a trailing unpaired character is ignored: "1A" and
        // "1A2" both give the same single byte.
        byte[] encryptedBinary = new byte[encryptedData.length() / 2];
        for(int index = 0; index < encryptedData.length() / 2; index++)
        {
            char char1 = encryptedData.charAt(index * 2);
            char char2 = encryptedData.charAt(index * 2 + 1);
            encryptedBinary[index] = convertToByte(char1, char2);
        }
        return encryptedBinary;
    }

    private byte convertToByte(char char1,char char2)
    {
        // The pair is read as a two-digit base-62 number and cast to byte, which keeps only the
        // low 8 bits: "1A" is 1*62+36 = 98, while "zz" is 35*62+35 = 2205, which keeps 2205-2048 =
        // 157, the byte -99.
        return (byte)((charToInt(char1) * 62) + charToInt(char2));
    }


    /**
     * Expects Base64 of an X.509-encoded key. It returns null on any failure, and decryptByRSA
     * then returns an empty string.
     */
    private RSAPublicKey createPublicKey(String key) {
        try {
            byte[] buffer = Base64.decode(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Decrypting with the public key means the data was encrypted with the matching private key. A
     * null key returns an empty string.
     */
    private String decryptByRSA(byte[] inBytes, RSAPublicKey pubKey) throws Exception {
        if (pubKey == null) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        byte[] outBytes = rsaSplitCodec(cipher, inBytes, pubKey.getModulus().bitLength());
        return new String(outBytes);
    }

    private static void printHexString( byte[] b) {
        StringBuilder sbd = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sbd.append(hex.toUpperCase() + " ");
        }
    }


    private byte[] rsaSplitCodec(Cipher cipher,byte[] datas, int keySize) {
        // The block length comes from the modulus size: a 2048-bit key gives 256 bytes, so a
        // 512-byte input is decrypted in two doFinal calls at offsets 0 and 256, and the
        // plaintexts are joined in order.
        int maxBlock = (keySize / 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] buff;
        int i = 0;
        try {
            while (datas.length > offSet) {
                if (datas.length-offSet > maxBlock) {
                    buff = cipher.doFinal(datas, offSet, maxBlock);
                } else {
                    buff = cipher.doFinal(datas, offSet, datas.length - offSet);
                }
                out.write(buff, 0, buff.length);
                i++;
                offSet = i * maxBlock;
            }
        } catch(Exception e) {
            // A cipher failure is rethrown unchecked with maxBlock in its message; decryptInternal
            // catches it and returns an empty string.
            throw new RuntimeException("加解密阀值为["+maxBlock+"]的数据时发生异常", e);
        }
        byte[] resultDatas = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
        }
        return resultDatas;
    }


    private int charToInt(char c)
    {
        // Maps one base-62 digit: '0'-'9' to 0-9, 'a'-'z' to 10-35 ('a' is 97, minus 87), 'A'-'Z'
        // to 36-61 ('A' is 65, minus 29); any other character counts as 0.
        int result = 0;
        if((c >= '0') && (c <= '9'))
        {
            result = c - 48;
        }
        else if((c >= 'a') && (c <= 'z'))
        {
            result = c - 87;
        }
        else if((c >= 'A') && (c <= 'Z'))
        {
            result = c - 29;
        }
        return result;
    }

    abstract protected InputStream decryptKeyFile();
}
