package com.velvovik.library.util;

/**
 * Base64 附件工具类
 */

public class Base64OutputStream extends java.io.FilterOutputStream {

    private boolean encode;
    private int bytesPerUnit;
    private int lineLength;
    private boolean breakLines;
    private byte[] buffer;
    private int bufferPos;
    private boolean suspended;
    private byte[] outputBuffer;
    private int options;
    private byte[] decodabet;

    /**
     * 构造方法
     *
     * @param out     流
     * @param options 编词选项
     */
    public Base64OutputStream(java.io.OutputStream out, int options) {
        super(out);
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        this.bytesPerUnit = encode ? 3 : 4;
        this.buffer = new byte[this.bytesPerUnit];
        this.bufferPos = 0;
        this.lineLength = 0;
        this.suspended = false;
        this.outputBuffer = new byte[4];
        this.options = options;
        this.decodabet = Base64.getDecodabet(options);

    }

    /**
     * 刷新，清空数据
     *
     * @throws java.io.IOException when decoding and the input is not properly padded
     */
    public void flushBase64() throws java.io.IOException {
        if (bufferPos > 0) {
            if (encode) {
                out.write(Base64.encode3to4(outputBuffer, buffer, bufferPos, options));
                bufferPos = 0;
            } else {
                throw new java.io.IOException("Base64 input not properly padded.");
            }
        }
    }

    /**
     * 数据流关闭
     *
     * @throws java.io.IOException on write failure or bad padding
     */
    @Override
    public void close() throws java.io.IOException {
        try {
            // 1. 先刷新输出流内数据
            flushBase64();
        } finally {
            // 2. 然后，关闭输出流
            super.close();
        }

        buffer = null;
        out = null;
    }

    /**
     * 写操作
     *
     * @param theByte 字节
     * @throws java.io.IOException on write failure or an invalid character
     */
    @Override
    public void write(int theByte)
            throws java.io.IOException {
        if (suspended) {
            this.out.write(theByte);
            return;
        }

        if (encode) {
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos >= bytesPerUnit) {
                out.write(Base64.encode3to4(outputBuffer, buffer, bytesPerUnit, options));

                lineLength += 4;
                if (breakLines && lineLength >= 76) {
                    out.write('\n');
                    lineLength = 0;
                }

                bufferPos = 0;
            }
        // decodabet entries above -5 are kept, -5 is skipped, anything lower is invalid
        } else if (decodabet[theByte & 0x7f] > -5) {
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos >= bytesPerUnit) {
                int len = Base64.decode(buffer, 0, outputBuffer, 0, options);

                out.write(outputBuffer, 0, len);

                bufferPos = 0;
            }
        } else if (decodabet[theByte & 0x7f] != -5) {
            throw new java.io.IOException("Invalid character in Base64 data.");
        }
    }

    /**
     * 根据偏移量uoff，长度uLen写数据流
     *
     * @param theBytes 字节数组
     * @param uoff     流偏移量
     * @param uLen     流长度
     * @throws java.io.IOException
     */
    @Override
    public void write(byte[] theBytes, int uoff, int uLen)
            throws java.io.IOException {
        if (suspended) {
            this.out.write(theBytes, uoff, uLen);
            return;
        }

        for (int i = 0; i < uLen; i++) {
            write(theBytes[uoff + i]);
        }
    }

}
