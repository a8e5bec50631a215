/*
 * Form field for a user-chosen file identified by a content Uri. getEncodedContent reads the file
 * through the Context's ContentResolver and works out its MIME type. It then deflate-compresses
 * the bytes and returns them Base64-encoded, caching the text until setFile picks a new file.
 * Images are first scaled and re-encoded as PNG. The file type is filled in only by that read, so
 * getFileType returns null before the first call.
 */
package app.payment.input;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInput extends Input {

    private static Logger log = LoggerFactory.getLogger(FileInput.class);

    private String base64Content = null;

    private String fileType;
    private String fileName;

    private Uri fileUri;

    public FileInput(String key, String mode) {
        super(key, "FILE", mode);
    }

    /**
     * Falls back on the extension found in the Uri text and returns null when that extension maps
     * to no known MIME type.
     */
    private String guessMimeType(String filePath) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);

        String fileType = null;
        if (null != fileExtension) {
            fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }

        return fileType;
    }

    /**
     * Returns null when no file is set. The first call does the read, and later calls return the
     * cached text without touching the Context.
     */
    public String getEncodedContent(Context context) throws IOException {
        if (null == fileUri) {
            return null;
        }

        if (null == base64Content) {
            ContentResolver cr = context.getContentResolver();

            log.debug("Trying to get file type from: {}", fileUri.toString());
            fileType = cr.getType(fileUri);
            if (null == fileType) {
                fileType = guessMimeType(fileUri.toString());
            }
            log.debug("Got type: {}", fileType);

            // Everything written to outputStream is compressed into fileOutBuffer. Both branches
            // close the stream before the buffer is read, and closing finishes the deflater, so
            // the compressed data is complete.
            ByteArrayOutputStream fileOutBuffer = new ByteArrayOutputStream();
            DeflaterOutputStream outputStream = new DeflaterOutputStream(fileOutBuffer);

            // cast image to png if it is a valid image file that can be processed by the system
            if (null != fileType && fileType.startsWith("image/")) {
                Bitmap image = MediaStore.Images.Media.getBitmap(cr, fileUri);

                Bitmap finalBitmap;
                // Keeps the aspect ratio and makes the longer side 600 pixels. For example,
                // 800x1200 becomes 400x600 and 1200x800 becomes 600x400. A square image takes the
                // else branch and becomes 600x600.
                if (image.getHeight() > image.getWidth()) {
                    finalBitmap = Bitmap.createScaledBitmap(image, (int) ((double) image.getWidth() / (double) image.getHeight() * 600.0d), 600, true);
                } else {
                    finalBitmap = Bitmap.createScaledBitmap(image, 600, (int) ((double) image.getHeight() / (double) image.getWidth() * 600.0d), true);
                }

                // PNG is lossless, so the quality argument of 0 does not degrade the image. The
                // reported type is then changed to image/png to match the new bytes.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);

                // update file format related metadata
                outputStream.flush();
                outputStream.close();
                fileType = "image/png";
            } else {
                // The source stream is closed once copying ends.
                InputStream sourceContent = cr.openInputStream(fileUri);

                try {
                    final int BUFSIZE = 16384;
                    byte[] read = new byte[BUFSIZE];
                    int bytes;
                    // Copies in 16 KB chunks until read returns -1, and the finally block closes
                    // the source even if a read fails.
                    while ((bytes = sourceContent.read(read, 0, BUFSIZE)) != -1) {
                        outputStream.write(read, 0, bytes);
                    }
                } finally {
                    sourceContent.close();
                }

                outputStream.flush();
                outputStream.close();
            }

            // NO_WRAP keeps the Base64 text on a single line.
            base64Content = Base64.encodeToString(fileOutBuffer.toByteArray(), Base64.NO_WRAP);
        }

        return base64Content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Clearing the cached content forces the next getEncodedContent call to read the new file.
     */
    public void setFile(String fileName, Uri fileUri) {
        this.fileName = fileName;
        this.fileUri = fileUri;
        this.base64Content = null;
    }
}
