package com.valteza.comm.test.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.valteza.comm.test.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServerService extends Service {
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    public static final String PORT = "port";
    public static final int DEFAULT_PORT = 5000;
    
    private int port = DEFAULT_PORT;
    
    private AsyncHttpServer server;
    
    /**
     * A synchronized set, so adds from getUrlByLocalPath callers and reads in the request callback
     * need no extra locking.
     */
    private final Set<String> servedPaths = Collections.synchronizedSet(new HashSet<String>());
    
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public WebServerService getService() {
            // Return this service instance so bound clients can call its public methods
            return WebServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        logger.debug("onCreate开始执行");
        super.onCreate();
        
        server = new AsyncHttpServer();
        
        server.get("/.+", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request,
                    AsyncHttpServerResponse response) {
                
                logger.debug("接收请求:" + request.toString());
                
                String path = new File(request.getPath()).getPath();
                try {
                    // Separators are masked as '*' around decoding, mirroring getUrlByLocalPath.
                    // For example, "/sdcard/a+b.mp4" decodes to "/sdcard/a b.mp4". If decoding
                    // fails, the undecoded path from the line above is used.
                    String _path = request.getPath().replace(File.separator, "*");
                    path = URLDecoder.decode(_path, "UTF-8").replace("*", File.separator);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                File file = new File(path);
                // The decoded path must equal a registered path exactly after File normalisation.
                if (!servedPaths.contains(file.getPath()) || !file.exists() || !file.isFile()) {
                    response.code(404);
                    response.end();
                } else {
                    response.setContentType(AsyncHttpServer.getContentType(path));
                    try {
                        Cipher cipher = Constant.getDESCipher();
                        cipher.init(Cipher.DECRYPT_MODE, Constant.DESKEY);
                        CipherInputStream cis = new CipherInputStream(new FileInputStream(file),cipher);
                        
                        BufferedInputStream is = new BufferedInputStream(cis, 64000);
                        // The length passed is the decrypted size from plainLength, not the file
                        // size, because the decrypted stream lacks the padding.
                        response.sendStream(is, plainLength(file));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        logger.debug("onCreate执行结束");
    }

    /**
     * A null intent, as on a START_STICKY restart, keeps the current port field.
     */
    private void handleCommand(Intent intent) {
        if (intent != null) {
            port = intent.getIntExtra(PORT, DEFAULT_PORT);
        }

        try {
            AsyncServer.getDefault().listen(InetAddress.getByName("127.0.0.1"), port, server.getListenCallback());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        
        logger.debug("开启" + port + "端口监听");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        return START_STICKY;
    }
    
    /** 解密后的长度：DES/ECB按块解密，最后一块去掉填充 */
    private static long plainLength(File file) {
        // For example, a 24-byte file whose last block decrypts to 3 bytes gives 16 + 3 = 19. Any
        // failure, such as a file shorter than one block, falls back to the encrypted length.
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            byte[] last = new byte[8];
            raf.seek(file.length() - last.length);
            raf.readFully(last);
            raf.close();
            Cipher cipher = Constant.getDESCipher();
            cipher.init(Cipher.DECRYPT_MODE, Constant.DESKEY);
            return file.length() - last.length + cipher.doFinal(last).length;
        } catch (Exception e) {
            return file.length();
        }
    }

    public String getUrlByLocalPath(String path){
        File file = new File(path);
        servedPaths.add(file.getPath());
        
        String url = "http://localhost:"+port+file.getPath();
        try {
            String temp = URLEncoder.encode(file.getPath().replace(File.separator, "*"),"UTF-8");
            url = "http://localhost:"+port+temp.replace("*", File.separator);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

}
