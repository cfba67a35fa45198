/*
 * Builds a multipart/form-data body in memory. Each add method appends one part to the shared body
 * buffer: a boundary line, the part headers, a transfer-encoding line ending in a blank line, the
 * data, then CRLF. The random boundary made in the constructor is used by every part, by
 * getContentType and by getContentLength. writeTo appends the closing boundary and sends the whole
 * buffer, so all parts must be added before it runs.
 */
package com.ralmerex.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity implements HttpEntity {

    private final String lineEnd = "\r\n";
    private final String contentTypeHeader = "Content-Type: ";
    private final String contentDispositionHeader = "Content-Disposition: ";
    private final String textPlainType = "text/plain; charset=UTF-8";
    private final String octetStreamType = "application/octet-stream";
    private final byte[] binaryHeaderBytes = ("Content-Transfer-Encoding: binary\r\n\r\n").getBytes();
    private final byte[] eightBitHeaderBytes = ("Content-Transfer-Encoding: 8bit\r\n\r\n").getBytes();
    /**
     * 64 characters in all: two punctuation marks, 10 digits and 52 letters, all ASCII, so the
     * boundary has as many bytes as characters.
     */
    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private String boundary = null;
    ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartEntity() {
        this.boundary = generateBoundary();
    }

    /**
     * Makes 30 random picks from BOUNDARY_CHARS, so each separator line is 34 bytes: two dashes,
     * 30 characters and CRLF.
     */
    private final String generateBoundary() {
        final StringBuffer buf = new StringBuffer();
        final Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buf.toString();
    }

    private void writeBoundary() throws IOException {
        body.write(("--" + boundary + "\r\n").getBytes());
    }

    /**
     * The empty fileName makes buildPartHeaders leave out the filename attribute, so the part is
     * sent as a plain form field.
     */
    public void addFormField(String name, String value) {
    	//8 位字节数据（8bit）
        writePart(name, value.getBytes(), textPlainType,eightBitHeaderBytes,"");
    }

    /**
     * Write errors are printed and not passed on, unlike addFile, which rethrows them.
     */
    private void writePart(String key, byte[] value, String contentType,byte[] encodingBytes,String fileName) {
        try {
            writeBoundary();
            body.write((contentTypeHeader + contentType + "\r\n").getBytes());
            body.write(buildPartHeaders(key,fileName));
            body.write(encodingBytes);
            body.write(value);
            body.write((lineEnd).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //二进制数据（binary）
    public void addBinaryPart(String key, byte[] bytes) {
        // The non-empty name "no-file" gives this part a filename attribute, unlike addFormField.
        writePart(key, bytes, octetStreamType,binaryHeaderBytes,"no-file");
    }

    public void addFile(File upLoadFile) throws IOException {

        InputStream is = null;
        try {

            is = new FileInputStream(upLoadFile);
            writeBoundary();
            AppUtils.logDebug("size>>>" + is.available());
            // The file's name is both the field name and the filename. This part writes
            // Content-Disposition before Content-Type, the reverse of writePart.
            body.write(buildPartHeaders(upLoadFile.getName(),upLoadFile.getName()));
            body.write(("Content-Type: " + octetStreamType + "\r\n").getBytes());
            body.write(binaryHeaderBytes);
            // Copies the file in chunks of up to 4096 bytes; a 10000-byte file can arrive as reads
            // of 4096, 4096 and 1808 bytes.
            byte[] l_cbuffer = new byte[4096];
            int len = 0;
            while ((len = is.read(l_cbuffer)) != -1) {
            	AppUtils.logDebug("len>>>>"+len);
                body.write(l_cbuffer, 0, len);
            }
            body.write((lineEnd).getBytes());
            body.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
        	// Closes the file stream whether the copy finished or threw.
        	closeQuietly(is);
        }

    }
    
    
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    

    public void close() {
        if (body != null) {
            try {
                body.flush();
                body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For name "avatar" and filename "a.jpg" this yields Content-Disposition: form-data;
     * name="avatar"; filename="a.jpg" and then CRLF.
     */
    private byte[] buildPartHeaders(String paramName, String fileName) {
        final StringBuilder buf = new StringBuilder();
        buf.append(contentDispositionHeader + "form-data; name=\"" + paramName + "\"");
        if (!TextUtils.isEmpty(fileName)) {
            buf.append("; filename=\"" + fileName + "\"");
        }
        buf.append(lineEnd);

        return (buf.toString().getBytes());
    }


    @Override
    public long getContentLength() {
        return body.toByteArray().length + ("--" + boundary + "--\r\n").getBytes().length;
    }


    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Write end boundary
        String endString = "--" + boundary + "--\r\n";
        body.write(endString.getBytes());
        outstream.write(body.toByteArray());
        outstream.flush();
        outstream.close();
        body.flush();
        body.close();

    }

    @Override
    public void consumeContent() throws IOException, UnsupportedOperationException {
        if (isStreaming()) {
            throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
        }
    }

    @Override
    public InputStream getContent() {

        return new ByteArrayInputStream(body.toByteArray());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }
}
