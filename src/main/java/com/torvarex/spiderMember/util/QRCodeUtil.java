package com.torvarex.spiderMember.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * 二维码生成
 */
@Component
public class QRCodeUtil {
    private static final int SIZE = 300;

    /**
     * 生成中间带 logo 的二维码，返回 PNG 的 base64 文本
     */
    public String generateBase64WithLogo(String url, String logoPath) throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new HashMap<>(4);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BufferedImage image = MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE, hints));
        try (InputStream in = new ClassPathResource(logoPath).getInputStream()) {
            BufferedImage logo = ImageIO.read(in);
            int logoSize = SIZE / 5;
            Graphics2D g = image.createGraphics();
            g.drawImage(logo, (SIZE - logoSize) / 2, (SIZE - logoSize) / 2, logoSize, logoSize, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
