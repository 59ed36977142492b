package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines, each stamped with the time, to one file a day in the log folder
 * (log_yyyyMMdd.txt). A line that can't be written is dropped.
 */
public class LogFileWriter {
    private String directory;

    public synchronized void setDirectory(String dir) {
        directory = dir;
    }

    public synchronized void write(String message) {
        if (directory == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
        try {
            Writer out = new FileWriter(file, true);
            try {
                out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now));
                out.write(' ');
                out.write(message);
                out.write('\n');
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // the line is lost; logging must not fail the caller
        }
    }
}
