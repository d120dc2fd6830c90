/*
 * Stand-in backend, event collection: makes the stand-in config server's RSA key pair at build
 * time (`java ConfigKeyImage.java <key image> <private key>`), before aapt packs the host's assets.
 * The public key goes into the key image, in the lowest bits of its pixels, as
 * IGGMetaConfigDecryptor reads them; the private key stays in the build folder for the backend.
 */
package com.syvitia.stubs.backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class ConfigKeyImage {
    private ConfigKeyImage() {
    }

    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        writeKeyImage(Base64.getEncoder().encode(keyPair.getPublic().getEncoded()), new File(args[0]));
        File keyFile = new File(args[1]);
        keyFile.getParentFile().mkdirs();
        Files.write(keyFile.toPath(), keyPair.getPrivate().getEncoded());
    }

    static PrivateKey privateKey(File keyFile) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
    }

    /**
     * A 64-bit byte count, then the bytes, most significant bit first, cycling red, blue, green,
     * three bits a pixel; the pixel after the count's last bit is skipped.
     */
    private static void writeKeyImage(byte[] key, File file) throws Exception {
        int side = (int) Math.ceil(Math.sqrt(22 + key.length * 8 / 3.0 + 1));
        int[] pixels = new int[side * side];
        Arrays.fill(pixels, 0xff808080);
        for (int i = 0; i < 64; i++) {
            setBit(pixels, i / 3, i % 3, ((long) key.length >>> (63 - i) & 1) == 1);
        }
        for (int i = 0; i < key.length * 8; i++) {
            setBit(pixels, 22 + i / 3, i % 3, (key[i / 8] >> (7 - i % 8) & 1) == 1);
        }
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, side, side, pixels, 0, side);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    private static void setBit(int[] pixels, int pixel, int channel, boolean one) {
        int mask = 1 << (channel == 0 ? 16 : channel == 1 ? 0 : 8);
        pixels[pixel] = one ? pixels[pixel] | mask : pixels[pixel] & ~mask;
    }
}
