/*
 * Plugs Luban compression into PictureSelector's compress engine, compressing all given image URIs
 * in one launch. Each result is reported through the callback under its source, with the
 * compressed file's absolute path on success and null on error. Output files get a CMP_-prefixed
 * generated name that keeps the source's extension.
 */
package util;

import android.content.Context;
import android.net.Uri;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageFileCompressEngine implements CompressFileEngine{
    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        // ignoreBy(100) leaves files under about 100 KB uncompressed.
        Luban.with(context).load(source).ignoreBy(100).setRenameListener(new OnRenameListener() {
            @Override
            public String rename(String filePath){
                int indexOf = filePath.lastIndexOf( "." );
                // A path without a dot falls back to a .jpg extension.
                String postfix = indexOf!=-1?filePath.substring(indexOf):".jpg";
                return DateUtils.getCreateFileName( "CMP_" )+postfix;
            }
        }).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                // Local files whose path names an image are always compressed. For every other
                // path only GIFs are skipped, so a remote .gif is left alone.
                if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)){
                    return true;
                }
                return !PictureMimeType.isUrlHasGif(path);
            }
        }).setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(String source, File compressFile) {
                if (call!=null){
                    call.onCallback(source,compressFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(String source, Throwable e) {
                if (call!=null){
                    call.onCallback(source,null);
                }
            }
        }).launch();

    }
}
