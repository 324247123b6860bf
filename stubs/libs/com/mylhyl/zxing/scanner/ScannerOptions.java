// Stand-in for zxing-scanner's ScannerOptions (not served here): how the scan frame and its tip are drawn.
package com.mylhyl.zxing.scanner;

public class ScannerOptions {
    int frameWidth = 200, frameHeight = 200;
    int frameCornerColor = 0xFF00FF00, frameCornerWidth = 2;
    boolean frameCornerInside;
    int frameOutsideColor = 0x60000000;
    String tipText = "";
    int tipTextColor = 0xFFFFFFFF, tipTextSize = 14;

    public static class Builder {
        private final ScannerOptions options = new ScannerOptions();

        /** In dp. */
        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        /** In dp. */
        public Builder setFrameCornerWidth(int width) {
            options.frameCornerWidth = width;
            return this;
        }

        public Builder setFrameCornerInside(boolean inside) {
            options.frameCornerInside = inside;
            return this;
        }

        public Builder setFrameOutsideColor(int color) {
            options.frameOutsideColor = color;
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }

        /** In sp. */
        public Builder setTipTextSize(int size) {
            options.tipTextSize = size;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
