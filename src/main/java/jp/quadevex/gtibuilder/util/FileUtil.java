package jp.quadevex.gtibuilder.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 フォルダ操作のユーティリティークラスです。<p>
 */
public class FileUtil {

    private FileUtil() {
    }

    /** indirからoutdirにファイル(のみ)をコピーします。 */
    public static File fileCopy(File indir, File outdir) throws IOException {
	InputStream i = new FileInputStream(indir);
	// A separator goes in front, so a bare name such as "f.txt" also gives "/f.txt".
	String childname = File.separator + indir.getPath();
	// Keeps the leading separator so the name can be appended to outdir's path.
	childname =
	  childname.substring(childname.lastIndexOf(File.separatorChar) );
	// An existing file with that name is overwritten. Both streams are closed, also when the
	// copy fails.
	try {
	    OutputStream o = new FileOutputStream(
	      outdir.getPath()+childname);
	    try {
		copyStream(i, o);
		o.flush();
	    } finally {
		o.close();
	    }
	} finally {
	    i.close();
	}

	return new File( outdir.getPath()+childname );
    }

    public static void copyStream(InputStream i, OutputStream o)
      throws IOException{
	// Copies one byte at a time until end of stream. Neither stream is closed here; the caller
	// owns both.
	int read=0;
	while ( (read = i.read()) != -1 ) {
	    o.write(read);
	}
    }

    public static void removeDirectory(File file) {
	if ( file.isDirectory() ) {
	    String[] filename = file.list();
	    for (int i=0;i<filename.length;i++) {
		// Children are removed first because File.delete does not remove a non-empty directory. A
		// failed delete is not reported.
		removeDirectory(new File(file, filename[i]));
	    }
	}
	file.delete();
    }
}
