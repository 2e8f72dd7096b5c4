/*
 * Loads classes from an open zip archive. Each request is first offered to Class.forName; only if
 * that throws are the bytes read from the matching zip entry and defined here. The loader owns the
 * ZipFile and closes it in close or on finalization.
 */
package jp.quadevex.gtibuilder.plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.quadevex.gtibuilder.util.TextBuffer;

public class DynamicZipClassLoader extends ClassLoader {
  private ZipFile zip;
  public DynamicZipClassLoader(ZipFile file) {
    zip = file;
  }
  private byte[] loadClassData(String name) throws ClassNotFoundException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = null;
    try {
      // Maps a binary name to its entry path, for example a.b.C becomes a/b/C.class.
      ZipEntry zipentry = zip.getEntry(TextBuffer.replace(name,".","/")+".class");
      if ( zipentry == null ){
        throw new ClassNotFoundException("Class "+name+" is not found or can not read.");
      }
      in = zip.getInputStream(zipentry);
      int c;
      while( (c=in.read()) != -1 ) out.write(c);
      in.close();
      out.close();
      return out.toByteArray();
    }
    catch ( Exception e ){
      // A missing entry and a read error both surface as this same ClassNotFoundException.
      throw new ClassNotFoundException("Class "+name+" is not found or can not read.");
    }
  }
  protected Class loadClass(String className, boolean resolve)
    throws ClassNotFoundException {
    Class cls = findClass(className);
    if (resolve) resolveClass(cls);
    return cls;
  }
  protected Class findClass(String className) throws ClassNotFoundException {
    Class cls;
    try {
      // Tries the loader that loaded this class first, so classes it can already see are never
      // taken from the zip.
      cls = Class.forName(className);
    }
    catch ( Throwable th ){
      byte[] classData = loadClassData(className);
      cls = super.defineClass(className,classData,0,classData.length);
    }
    return cls;
  }
  protected void finalize(){
    try {
      zip.close();
    }
    catch ( IOException e ){
    }
  }
  public void close(){
    try {
      zip.close();
    }
    catch ( IOException e ){
    }
  }
}
