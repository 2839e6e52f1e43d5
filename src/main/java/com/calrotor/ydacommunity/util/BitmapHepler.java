package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.calrotor.ydacommunity.App;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 位图操作助手类
 *
 */
public class BitmapHepler {

    /**
     * Created on the first getInstance call and reused afterwards; it always holds
     * App.getContext(), never a caller's context.
     */
    private static BitmapHepler hepler;
    // 内存缓存技术，防止应用程序每次使用图片都从sdcard中读取
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private Context context;

    /**
     * There is no locking here, so two threads calling this for the first time at once could each
     * build an instance.
     */
    public static BitmapHepler getInstance() {
        if (null == hepler) {
            hepler = new BitmapHepler(App.getContext());
        }
        return hepler;

    }

    private BitmapHepler(Context context) {
        this.context = context;
        imageCache = new HashMap<>();
    }



    /**
     * 加载本地文件变为字节数组
     *
     * @param filename 文件的路径
     * @return 字节数组
     */
    public  byte[] decodeBitmap(String filename) {
        ByteArrayOutputStream os = null;
        FileInputStream fileinput = null;
        byte[] tempBytes = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass only fills outWidth/outHeight and allocates no pixels, so the sample size
        // can be chosen before the real decode.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opt);
        // Example: a 4000x3000 image has 12,000,000 pixels; sqrt(12,000,000 / 819,200) is about
        // 3.83, which rounds up to 4, so it decodes at 1000x750.
        int size = computeSampleSize(opt, -1, 800 * 1024);
        opt.inSampleSize = size;
        // This must go back to false, or the second decode would again return no bitmap.
        opt.inJustDecodeBounds = false;    //建议
        opt.inPurgeable = true;            //建议
        opt.inInputShareable = true;    //建议
        opt.inDither = false;
        opt.inPurgeable = true;
        opt.inTempStorage = new byte[16 * 1024];
        try {
            fileinput = new FileInputStream(filename);
            // 把流转化为FileDescriptor
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(
                    fileinput.getFD(), null, opt);
            if (bitmap == null) {
                return null;
            }
            // 进行等比例缩放
            double scaling = getScaling(opt.outWidth * opt.outHeight, 600 * 1024);
            // After the sampled decode, outWidth/outHeight hold the sampled size. Example:
            // 1000x750 = 750,000 pixels against 614,400 gives a scale of sqrt(0.8192), about
            // 0.905, so 905x678. Images under 614,400 pixels get a scale above 1 and are enlarged.
            int width = (int) (opt.outWidth * scaling);
            int height = (int) (opt.outHeight * scaling);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                    true);
            // The source is recycled only after the scaled copy exists.
            bitmap.recycle();
            // 将bitmap转化为字节流
            os = new ByteArrayOutputStream();
            // JPEG output has no alpha channel.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            scaledBitmap.recycle();
            tempBytes = os.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭文件输入流
            try {
                if (fileinput != null) {
                    fileinput.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 释放不使用的内存
            System.gc();
        }
        // Stays null when the file cannot be opened, read or decoded, so callers must handle null.
        return tempBytes;
    }



    /**
     * 获得比例
     *
     * @param src 源 像素值
     * @param des 目标像素值
     * @return 比例
     */
    private double getScaling(int src, int des) {
        /**
         * 目标像素/源像素 再开方
         */
        double scale = Math.sqrt((double) des / (double) src);
        return scale;
    }
    /**
     * Compute the sample size as a function of minSideLength
     * and maxNumOfPixels.
     * minSideLength is used to specify that minimal width or height of a
     * bitmap. maxNumOfPixels is used to specify the maximal size in pixels that is
     * tolerable in terms of memory usage. The function returns a sample size
     * based on the constraints.
     Both size and minSideLength can be passed in as -1,
     which indicates no care of the corresponding constraint.
     The function rounds up the sample size to a power of 2 or
     multiple
     of 8.**/
    public int computeSampleSize(BitmapFactory.Options options, int minSideLength,
                                 int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        // 求2的次幂
        // 定义压缩比例
        int roundedSize;
        // Small results round up to a power of two and larger ones to a multiple of 8. Examples: 3
        // gives 4, 5 gives 8, 9 gives 16, 17 gives 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                // 左移一位相当于乘以2
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private int computeInitialSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // 根据像素总数进行计算
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        // 根据长和宽进行计算
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));
        // If the side limit allows less reduction than the pixel budget needs, the pixel budget
        // wins. A value of -1 turns off either limit; the side limit then defaults to 128.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 图片加载的接口，加载完成调用imageloaded方法
     */
    public interface ImageCallback {
        /**
         * Runs on the thread whose Looper backs the Handler created in loadBitmapByPath.
         */
        void imageLoaded(Bitmap bitmap, ImageView imageView, String imagePath);
    }

    /**
     * 根据图片的路径来加载图片
     *
     * @param imagePath     图片路径
     * @param imageView     图片存放的imageview组件
     * @param imageCallback 图片加载完成后的回调函数
     * @return 图片加载完成后的bitmap位图
     */
    public Bitmap loadBitmapByPath(final String imagePath,
                                   final ImageView imageView, final ImageCallback imageCallback) {
        // 如果缓存过就从缓存中取出数据
        if (imageCache.containsKey(imagePath)) {
            SoftReference<Bitmap> softReference = imageCache.get(imagePath);
            // The key can still be present after the soft reference was cleared; a null here falls
            // through to a reload.
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        // 加载完成后执行回调
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imageCallback.imageLoaded((Bitmap) msg.obj, imageView, imagePath);
            }
        };
        // 开启线程进行加载
        new Thread() {
            @Override
            public void run() {
                byte[] data = decodeBitmap(imagePath);
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                // put 有就更新,没有就添加
                imageCache.put(imagePath, new SoftReference<Bitmap>(bitmap));
                Message message = handler.obtainMessage(0, bitmap);
                // 发送消息
                handler.sendMessage(message);
            }

        }.start();
        // Returns null whenever the bitmap is not cached; the image then arrives only through the
        // callback.
        return null;
    }

    /**
     * 把帧数据解码成 Bitmap
     *
     * @param data 图像数组
     */
    public  Bitmap decodeFrameToBitmap(byte[] data, int width, int height) {
        Bitmap bitmap = null;
        try {

            // Data is read as packed 3-byte RGB. The pixel array needs at least width*height
            // entries for createBitmap, and width is also used as the stride.
            int[] pixel = convertByteToColor(data);
            if (pixel != null) {
                bitmap = Bitmap.createBitmap(pixel, 0, width, width, height, Bitmap.Config.ARGB_8888);
            }

        } catch (OutOfMemoryError oError) {
            oError.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Byte 转 Color 数组
     */
    private  int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            // Empty input gives null, and the caller then returns a null bitmap.
            return null;
        }

        // 判断是否有余数
        boolean hasRemainder = false;
        // Example: 7 bytes give 2 full pixels plus 1 extra entry. The single leftover byte is
        // ignored and the extra entry is opaque black.
        if (size % 3 != 0) {
            hasRemainder = true;
        }
        // 确定数组大小
        int[] color = new int[(size / 3) + (hasRemainder ? 1 : 0)];
        if (hasRemainder) {
            for (int i = 0; i < color.length - 1; i++) {
                // Masking after the shift drops Java's sign extension of the byte, and alpha is
                // forced to 0xFF. Example: 0x12, 0x34, 0x56 gives 0xFF123456.
                color[i] = (data[i * 3] << 16 & 0x00FF0000) |
                        (data[i * 3 + 1] << 8 & 0x0000FF00) |
                        (data[i * 3 + 2] & 0x000000FF) |
                        0xFF000000;
            }
            color[color.length - 1] = 0xFF000000;
        } else {
            for (int i = 0; i < color.length; i++) {
                color[i] = (data[i * 3] << 16 & 0x00FF0000) |
                        (data[i * 3 + 1] << 8 & 0x0000FF00) |
                        (data[i * 3 + 2] & 0x000000FF) |
                        0xFF000000;
            }
        }
        return color;
    }


}
