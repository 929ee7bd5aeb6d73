/*
 * Static helpers for local files and path strings: separator normalisation, creating, sizing,
 * counting, deleting, copying and concatenating files, plus string helpers that take names and
 * suffixes from URLs. The copy and merge methods first call createFile to prepare the target, then
 * move data through 8192-byte buffers; the stream-based copyFile closes both streams itself.
 * deleteFile and copyDir work recursively on whole trees, and copyDir deletes the destination
 * before rebuilding it. Most failures come back as false or -1 with a printed stack trace, while
 * createFileFromInputStream and toBytes declare IOException.
 */
package com.valteza.comm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Only deleteFile and copyDir write to this logger, at debug level, under the TAG name rather
     * than the class name.
     */
    private static Logger logger = LoggerFactory.getLogger(TAG);
    
    /**
     * 获取当前系统下的真实文件路径
     * @param path 文件路径
     * @return 真实文件路径
     */
    public static String getRealFilePath(String path) {
        // Only one direction is rewritten per platform: with a "\\" separator, "a/b" becomes
        // "a\\b"; with "/", "a\\b" becomes "a/b", and separators already native stay as they are.
        if (File.separator.equals("\\")){
            return path.replace("/",File.separator);
        }
        return path.replace("\\",File.separator);
    }
    
    /**
     * 替换掉当前路径下的结尾部分 如:path.xml 替换后变为path.replace
     * @param path 需要被替换的路径
     * @param endwith 替换后的后缀如.replace
     */
    public static String replaceEndWith(String path,String endwith){
        // The first dot of the file name is used, not the last, so "dir.d/a.b.xml" with ".replace"
        // gives "dir.d/a.replace". Null input or a dot-less file name gives "".
        int dot = path == null ? -1 : path.indexOf('.', path.lastIndexOf(File.separatorChar) + 1);
        if (dot == -1){
            return "";
        }
        return path.substring(0, dot)+endwith;
    }
    
    /**
     * 递归的方式创建文件，如果文件夹存在就返回true
     */
    public static boolean createFile(String path,boolean file){
        File file2 = new File(getRealFilePath(path));
        // An existing regular file requested as a file is deleted and recreated empty, so its
        // content is lost and true is returned even if recreation throws. A type mismatch
        // (directory when a file is wanted, or the reverse) returns false.
        if (file2.exists()){
            if (file && file2.isFile()){
                file2.delete();
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (!file && file2.isDirectory()){
                return true;
            }
            return false;
        }else {
            if (file){
                // createNewFile does not create parents, so they are made first; the mkdirs result
                // is not checked, and a missing parent shows up as createNewFile failing.
                file2.getParentFile().mkdirs();
                try{
                    return file2.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                    return false;
                }
            }
            else{
                return file2.mkdirs();
            }
        }
    }
    /**
     * 从输入流中将数据写到文件中
     * @param in 输入流
     * @param filePath 文件路径 最后是文件
     * @throws IOException 
     */
    public static void createFileFromInputStream(InputStream in,String filePath) throws IOException {
        // A false result from createFile means nothing is written and the caller's stream is left
        // open; otherwise the target starts empty and both streams are closed after the loop.
        if (createFile(filePath, true)) {
            byte[] buffer = new byte[8192];
            int len = 0;
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            while((len = in.read(buffer)) > 0){
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();
            in.close();
        }
    }
    /**
     * 递归的方式计算文件的大小,如果path是文件则计算文件的大小,如果是文件夹则计算文件夹下面所有的文件的大小
     * @param filePath 文件路径
     * @return 返回计算得到的文件大小，单位为字节
     */
    public static long getFileSize(String filePath){
        long sumFileSize = 0;
        File file = new File(filePath);
        // A missing path yields -1; an empty directory yields 0, since the loop adds nothing.
        if (!file.exists()) {
            return -1;
        }
        if (file.isFile()){
            sumFileSize = file.length();
        } else{
            // Each child is sized by a recursive call on its full path, so nested directories add
            // their files' lengths.
            for (String tempFilePath : file.list()) {
                sumFileSize += FileUtils.getFileSize(file.getPath() + File.separator + tempFilePath);
            }
        }
        return sumFileSize;
    }
    /**
     * 将文件大小转换成具体的具体大小，保留到小数点后两位且转成string
     * @param size 文件字节大小
     * @return 换算后的文件大小
     */
    public static String formatFileSize(long size) {
        String fileSize = null;
        // "#.00" always prints two decimals but no leading zero below 1: 0 gives ".00B", 512 gives
        // "512.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            fileSize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSize = df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            fileSize = df.format((double) size / (1024 * 1024)) + "MB";
        } else {
            // Larger sizes use the unit "G"; 3221225472 bytes gives "3.00G".
            fileSize = df.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
        return fileSize;
    }
    /**
     * 计算文件夹下面文件数量，递归的方式
     * @param path 文件路径
     * @return 文件个数，-1表示该文件夹不存在
     */
    public long getFileCount(String path){
        long fileCount = 0;
        File file = new File(path);
        // A missing path and a regular file both give -1, so -1 does not distinguish the two.
        if (!file.exists() || !file.isDirectory()){
            return -1;
        }
        // Only non-directory entries are counted; each subdirectory adds its own recursive count,
        // so an empty subtree adds 0.
        for (File file2 : file.listFiles()){
            if(file2.isDirectory()){
                fileCount += getFileCount(file2.getPath());
            }else{
                fileCount+=1;
            }
        }
        return fileCount;
    }
    /**
     * 将输入流转化成字节数组
     * @param in 输入流
     * @return 字节数组
     */
    public static byte[] toBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ch;
        // The stream is read one byte at a time until end of stream; this method does not close
        // the input.
        while ((ch = in.read()) != -1){
            out.write(ch);
        }
        byte buffer[] = out.toByteArray();
        out.close();
        return buffer;
    }
    
    /**
     * 删除文件
     */
    public static boolean deleteFile(String filePath){
        File file = new File(filePath);
        // A path that does not exist counts as already deleted and gives true.
        if(!file.exists()){
            return true;
        }
        if(file.isFile()){
            logger.debug("deleteFile()中执行删除文件"+file.getPath());
            return file.delete();
        }else{
            // Children are removed depth-first, and the first failure returns false at once,
            // leaving later entries and this directory in place.
            String[] files = file.list();
            if(files!=null){
                for (String path : files) {
                    if(!deleteFile(file.getPath() + File.separator + path)){
                        return false;
                    }
                }
            }
            logger.debug("deleteFile()中执行删除文件夹"+file.getPath());
            // The directory itself is deleted only after its contents, since File.delete fails on
            // a non-empty directory.
            return file.delete();
        }
    }
    /**
     * 拷贝文件
     * @param srcPath 源文件所在路径
     * @param destPath 目标文件或文件夹要copy到的路径
     */
    public static boolean copyFile(String srcPath,String destPath){
        boolean result = false;
        File srcFile = new File(srcPath);
        if (!srcFile.exists()){
            return false;
        }
        // For a file source, an existing directory target receives a copy under the source's name,
        // and an existing file target is truncated by createFile and overwritten.
        if(srcFile.isFile()){
            File destFile = new File(destPath);
            if (destFile.exists()){
                if (destFile.isFile()){
                    
                }else{
                    destFile = new File(destFile.getPath(),srcFile.getName());
                }
                if (FileUtils.createFile(destFile.getPath(), true)) {
                    try {
                        // The stream overload closes both streams, so nothing is closed here.
                        result =  copyFile(new FileInputStream(srcFile), new FileOutputStream(destFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // A missing target ending in a separator is treated as a directory: copying
                // "a.txt" to "out/" writes "out/a.txt", with createFile making "out" first.
                if (destPath.endsWith("/") || destPath.endsWith("\\")){
                    if (createFile(destPath+srcFile.getName(), true)) {
                        destFile = new File(destPath+srcFile.getName());
                        try {
                            result =  copyFile(new FileInputStream(srcFile), new FileOutputStream(destFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // Otherwise the missing target path is itself the new file name.
                    if (createFile(destPath, true)) {
                        destFile = new File(destPath);
                        try {
                            result =  copyFile(new FileInputStream(srcFile), new FileOutputStream(destFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else{//如果srcPath是文件夹
            // For a directory source, an existing file target fails. Otherwise copyDir makes the
            // target the copy itself, not a child named after the source.
            File destFile = new File(destPath);
            if (destFile.exists()){
                if (destFile.isFile()){
                    result = false;
                }else{
                    result = copyDir(srcFile, destFile);
                }
            }else{//如果目标文件夹不存在,直接创建相同命名的文件夹
                result = copyDir(srcFile, destFile);
            }
            
        }
        return result;
    }
    /**
     * 复制文件夹,支持子文件夹的复制
     * @param srcDir 源文件夹
     * @param destDir 目标文件夹
     */
    public static boolean copyDir(final File srcDir,final File destDir){
        boolean result = false;
        if (!srcDir.exists() || !srcDir.isDirectory()){
            return false;
        }
        // The whole destination is deleted first, so anything it held before is lost; copying
        // starts only if that deletion and the recreation both succeed.
        if (deleteFile(destDir.getPath())){
            if(createFile(destDir.getPath(), false)){
                //先在目标地址建立文件夹，以及会复制目录下的所有文件夹
                //过滤器返回true表示该项处理失败
                File[] files = srcDir.listFiles(new FileFilter() {
                    
                    @Override
                    public boolean accept(File pathname) {
                        if (!pathname.isFile()){//如果是文件夹就创建
                            boolean result = false;
                            // Destination paths are made by swapping only the leading source
                            // directory prefix for the destination directory.
                            if (new File(toDestPath(srcDir, destDir, pathname)).mkdirs()){
                                logger.debug("先建目录:"+toDestPath(srcDir, destDir, pathname)+"成功");
                                // A directory is also reported as failed when any directory below
                                // it failed, because its nested listing is non-empty.
                                File[] fileArray = pathname.listFiles(this);
                                if(fileArray != null && fileArray.length != 0){
                                    result = true;
                                }
                            }else{
                                logger.debug("先建目录:"+toDestPath(srcDir, destDir, pathname)+"失败");
                                result = true;
                            }
                            return result;
                        }
                        return false;
                    }
                });
                // The second pass copies regular files into the directories built above, recursing
                // the same way; true flags a failed copy or a directory that holds a failure.
                File[] files2 = srcDir.listFiles(new FileFilter() {
                    
                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.isFile()){
                            try {
                                logger.debug("在建文件:"+toDestPath(srcDir, destDir, pathname));
                                return !copyFile(new FileInputStream(pathname), new FileOutputStream(toDestPath(srcDir, destDir, pathname)));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return true;
                            }
                        }
                        boolean result = false;
                        File[] files = pathname.listFiles(this);
                        if(files != null && files.length != 0){
                            result = true;
                        }
                        return result;
                    }
                });
                // Success requires both passes to flag nothing; listFiles returns null only when a
                // listing cannot be made.
                if((files2==null || files2.length==0) && (files == null || files.length ==0)){//没有处理失败的文件和文件夹时才算成功
                    result = true;
                }
            }
        }
        return result;
    }
    private static String toDestPath(File srcDir, File destDir, File pathname){
        // Swaps the source prefix for the destination: srcDir "/a/src", destDir "/b" and pathname
        // "/a/src/x/y.txt" give "/b/x/y.txt". This relies on pathname starting with srcDir's path,
        // as entries listed from srcDir do.
        return destDir.getPath() + pathname.getPath().substring(srcDir.getPath().length());
    }
    /**
     * Returns true only when the copy and both closes finish without an IOException.
     */
    public static boolean copyFile(InputStream fileInputStream,OutputStream fileOutputStream){
        boolean result = false;
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            while((len = fileInputStream.read(buffer)) > 0){
                fileOutputStream.write(buffer, 0, len);
            }
            fileInputStream.close();
            fileOutputStream.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    
    /**
     * 去除url中的参数
     * @return 去除参数后的url
     */
    public static String removeParam(String url){
        // Everything from the first '?' is dropped: "d/f.zip?x=1" becomes "d/f.zip"; a URL without
        // '?' is returned unchanged.
        int index = url.indexOf('?');
        if (index != -1){
            return url.substring(0, index);
        }
        return url;
    }
    
    /**
     * 获取文件名
     * @param url 包含文件名的路径
     * @return 文件名
     */
    public static String getFileName(String url){
        // Only '/' is treated as a separator; with no '/', lastIndexOf gives -1 and the whole
        // string is returned.
        return url.substring(url.lastIndexOf('/')+1);
    }
    
    /**
     * 获取去除后缀的文件名
     * @param url 包含文件名的路径
     * @return 去除后缀的文件名
     */
    public static String getFileNameWithoutSuffix(String url){
        String filename = getFileName(url);
        // The last dot is used, so "a/b.tar.gz" gives "b.tar", unlike replaceEndWith, which cuts
        // at the first dot.
        int index = filename.lastIndexOf('.');
        if (index != -1){
            filename = filename.substring(0, index);
        }
        return filename;
    }
    
    /**
     * 获取文件的后缀名
     * @param url 包含文件名的路径
     * @return 文件后缀
     */
    public static String getFileSuffix(String url){
        String fileName = getFileName(url);
        // "x.tar.gz" gives "gz" and a name ending in '.' gives "". Query strings stay unless
        // removeParam runs first: "f.zip?x=1" gives "zip?x=1".
        if (fileName.lastIndexOf('.') == -1){
            return "";
        }
        return fileName.substring(fileName.lastIndexOf('.')+1);
    }
    
    /**
     * 检测文件是否存在
     * @param name 文件路径
     * @return  是否存在
     */
    public static boolean checkFileExists(String name){
        File file = new File(name);
        return file.exists();
    }
    
    /**
     * 将多个文件合并到目标文件中，合并失败时删除目标文件
     */
    public static boolean merge(String desPath,String... filePaths){
        boolean result = true;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = null;
        // createFile creates the target or empties an existing one, so the merge never appends to
        // old content.
        if(createFile(desPath, true)){
            try {
                 buffer = new byte[8192];
                 fileOutputStream = new FileOutputStream(desPath);
                 // Inputs are appended in argument order through one shared buffer; missing paths
                 // and directories are skipped without marking failure, and no inputs leave an
                 // empty target.
                 for (String filePath : filePaths) {
                     File file = new File(filePath);
                     if (file.exists() && file.isFile()){
                         FileInputStream fileInputStream = null;
                         try {
                            fileInputStream = new FileInputStream(file);
                            int len = 0;
                            while((len = fileInputStream.read(buffer)) > 0){
                                fileOutputStream.write(buffer, 0, len);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A read or write failure stops the merge and sets result false, so
                            // the partial target file is deleted.
                            result = false;
                            break;
                        }catch(IOException e){
                            e.printStackTrace();
                            result = false;
                            break;
                        }finally{
                            // Each input is closed here even when a failure breaks out of the
                            // loop.
                            if (fileInputStream != null){
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                     }
                 }
            } catch (FileNotFoundException e) {
                // This catch covers failure to open the target for writing.
                e.printStackTrace();
                result = false;
            }finally{
                if (fileOutputStream != null){
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            result = false;
        }
        // The target is deleted when it could not be created, opened or fully written.
        if (!result){
            deleteFile(desPath);
        }
        return result;
    }

    /**
     * @Description: 对原文件结构进行调整
     * @param filePath
     *            元文件路径
     * @param structure
     *            决定文件数据结构，实际作用取决中文件具体存储方法
     */
    public static void structureAdjust(String filePath, int[] structure) {

    }

}
