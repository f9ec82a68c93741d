/*
 * Converts GIF files into MP4 videos in the background, one job at a time. onStartCommand queues
 * each distinct path from the "download_path" extra, holding up to five, and calls processNextTask
 * when no job is running. processNextTask takes one path and runs the conversion on a worker
 * thread. The worker decodes the GIF frames, encodes them into a numbered temp file, copies the
 * result into the video directory and reports progress through updateNotification. When a job
 * ends, the worker holds the service's lock, clears busy, and then either starts the next queued
 * path or stops the service.
 */
package im.weshine.gif.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import im.weshine.gif.GifApplication;
import im.weshine.gif.R;
import im.weshine.gif.common.gif.GifDecoder;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.FileUtils;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

public class DownloadVideoService extends Service {

    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * True while a conversion is running. Both the start path and the worker read and clear it
     * under the service's lock.
     */
    private boolean busy = false;
    /**
     * Created on the first request with room for five paths, the same limit that onStartCommand
     * checks.
     */
    private LinkedBlockingDeque<String> taskQueue;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // When five paths are already waiting, the request is dropped with a toast and its
            // path is not stored.
            if (taskQueue != null && taskQueue.size() >= 5) {
                ToastUtils.show("最多执行5个任务");
            } else {
                String filePath = intent.getStringExtra("download_path");
                if (!TextUtils.isEmpty(filePath)) {
                    if (taskQueue == null) {
                        taskQueue = new LinkedBlockingDeque<>(5);
                    }
                    // A path already waiting is not queued twice, but the start check below still
                    // runs.
                    if (!taskQueue.contains(filePath)) {
                        try {
                            taskQueue.put(filePath);
                            ToastUtils.show("正在后台下载视频中...");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The worker hands on under the same lock, so only one side takes the next path.
                    synchronized (this) {
                        if (!busy) {
                            processNextTask();
                        }
                    }
                }
            }
        }
        // Returns the default Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts one job. It takes the next queued path, checks it, shows the notification at 0% and
     * hands the conversion to a ThreadUtils worker. It is called with busy false and a path
     * queued, because take() waits until a path is available. If busy is already set, it clears
     * the flag and stops the service instead of starting a second job.
     */
    private void processNextTask() {
        if (busy) {
            busy = false;
            stopSelf();
        } else {
            busy = true;

            String filePath = null;
            try {
                filePath = taskQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A missing path, as left by an interrupted take(), ends the service without
            // converting anything.
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.show("视频已下载失败");
                stopSelf();
                busy = false;
            } else {
                File file = new File(filePath);
                String fileName = file.getName();
                if (TextUtils.isEmpty(fileName)) {
                    ToastUtils.show("视频已下载失败");
                    stopSelf();
                    busy = false;
                } else {
                    updateNotification(0, 1);
                    final String srcPath = filePath;
                    ThreadUtils.execute(new Thread() {
                        @Override
                        public void run() {
                            String mp4Name;
                            // For example, a.gif becomes a.mp4 and clip becomes clip.mp4.
                            if (fileName.endsWith(".gif")) {
                                mp4Name = fileName.replace(".gif", ".mp4");
                            } else {
                                mp4Name = fileName + ".mp4";
                            }
                            final String dstPath = AppConstants.VIDEO_DIR + "/" + mp4Name;
                            final File dstFile = new File(dstPath);
                            // A readable, non-empty MP4 with the same name counts as already done.
                            // The user is told its path and the job ends without encoding.
                            if (dstFile.exists() && dstFile.isFile() && dstFile.canRead() && dstFile.length() > 0) {
                                ToastUtils.show("视频已下载，目录：" + dstFile.getPath());
                                notificationManager.cancel(0);

                                synchronized (DownloadVideoService.this) {
                                    busy = false;
                                    if (taskQueue.isEmpty()) {
                                        stopSelf();
                                    } else {
                                        processNextTask();
                                    }
                                }
                                return;
                            }
                            // 临时文件被占用且不超过20分钟时，换用下一个编号的临时文件
                            int index = 0;
                            // temp is tried first, then temp1, temp2 and so on. A file older than
                            // 20 minutes is deleted and its path reused, so the loop stops either
                            // at a free name or at a stale one.
                            String tempPath = AppConstants.VIDEO_DIR + "/temp";
                            File tempFile = new File(tempPath);
                            while (tempFile.exists()) {
                                if (System.currentTimeMillis() - tempFile.lastModified() > 20 * 60 * 1000) {
                                    tempFile.delete();
                                    break;
                                }
                                index++;
                                tempPath = AppConstants.VIDEO_DIR + "/temp" + index;
                                tempFile = new File(tempPath);
                            }

                            final String finalTempPath = tempPath;
                            FileInputStream fis = null;
                            SeekableByteChannel channel = null;
                            try {
                                FileUtils.createFile(tempFile);
                                channel = NIOUtils.writableChannel(tempFile);
                                // Encoding writes into the temp file at a frame rate of 25/1. The
                                // target path receives a file only after encoding finishes and the
                                // copy runs.
                                AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(channel, Rational.R(25, 1));
                                fis = new FileInputStream(srcPath);

                                GifDecoder decoder = new GifDecoder();
                                decoder.read(fis);
                                int frameCount = decoder.getFrameCount();
                                // A GIF with no frames ends the job with a toast and stops the
                                // service.
                                if (frameCount <= 0) {
                                    ToastUtils.show("视频保存失败");
                                    notificationManager.cancel(0);

                                    busy = false;
                                    stopSelf();
                                    return;
                                }

                                // Delay of the first frame, used for the whole clip. It decides
                                // how often each frame is written.
                                int delay = decoder.getDelay(0);
                                int writesPerFrame = 1;

                                // For example, a delay of 100 gives fps 100 and writesPerFrame 3
                                // (100/32). Any delay under 64 gives writesPerFrame 1.
                                int fps = 32;
                                if (delay >= 32) {
                                    fps = delay;
                                }

                                writesPerFrame = fps / 32;
                                if (writesPerFrame == 0) {
                                    writesPerFrame = 1;
                                }

                                // Short clips are looped. With 10 frames and writesPerFrame 1,
                                // totalFrame starts at 10, loopCount is 60/10+1 = 7, and the loop
                                // makes 70 steps. With 10 frames and writesPerFrame 3, the product
                                // is 30, loopCount is 3, and the loop makes 30 steps. Once the
                                // product reaches 60, totalFrame falls back to frameCount and each
                                // frame is visited once.
                                int totalFrame = frameCount * writesPerFrame;
                                if (totalFrame < 60) {
                                    // 保证总帧数不少于60帧
                                    int loopCount = 60 / totalFrame + 1;
                                    totalFrame = frameCount * loopCount;
                                } else {
                                    totalFrame = frameCount;
                                }

                                // Frames are written in their order, each writesPerFrame times.
                                int bitmapIndex;
                                Bitmap bitmap;
                                for (int i = 0; i < totalFrame; i++) {
                                    // i wraps around the frame count, so looping repeats the GIF's
                                    // frames in order.
                                    bitmapIndex = i % frameCount;
                                    bitmap = decoder.getFrame(bitmapIndex);
                                    for (int j = 0; j < writesPerFrame; j++) {
                                        encoder.encodeImage(bitmap);

                                        // Percentage of all writes done so far: writes completed,
                                        // times 100, over writesPerFrame*totalFrame.
                                        int progress = (int) ((float) (i * writesPerFrame + j + 1) * 100 / (float) (writesPerFrame * totalFrame));
                                        updateNotification(progress, 1);
                                    }
                                }

                                encoder.finish();

                                // Stage 2 sets the done title and the video directory, then the
                                // notification is removed right after.
                                updateNotification(100, 2);
                                notificationManager.cancel(0);

                                // The finished temp file is copied to the target name. The finally
                                // block deletes the temp file afterwards.
                                FileUtils.copyFile(finalTempPath, dstPath);

                                ToastUtils.show("视频已下载，目录：" + dstPath);
                                // Asks the media scanner to index the new video so other apps can
                                // find it.
                                GifApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dstFile)));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ToastUtils.show("视频已下载失败");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("视频已下载失败");
                            } finally {
                                // The encoder's file is closed and the temp file removed on every
                                // outcome. Then busy is cleared and the next queued task runs, or
                                // the service stops if the queue is empty.
                                NIOUtils.closeQuietly(channel);
                                tempFile.delete();
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Uses the same lock as onStartCommand, so only one side
                                        // decides whether the next job starts.
                                        synchronized (DownloadVideoService.this) {
                                            busy = false;
                                            if (taskQueue.isEmpty()) {
                                                busy = false;
                                                stopSelf();
                                            } else {
                                                busy = false;
                                                processNextTask();
                                            }
                                        }
                                    }
                                } else {
                                    synchronized (DownloadVideoService.this) {
                                        if (taskQueue.isEmpty()) {
                                            busy = false;
                                            stopSelf();
                                        } else {
                                            busy = false;
                                            processNextTask();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Creates the manager and builder on the first call and reuses them afterwards. Every update
     * posts under id 0, the id the worker cancels. Stage 1 sets the saving title; stage 2 sets the
     * done title and the video directory. Any other stage only moves the progress bar, which runs
     * from 0 to 100.
     */
    public void updateNotification(int progress, int stage) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) GifApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            notificationBuilder.setSmallIcon(R.drawable.umeng_push_notification_default_small_icon);
        }

        notificationBuilder.setProgress(100, progress, false);

        switch (stage) {
            case 1:
                notificationBuilder.setContentTitle("正在保存视频，请稍等...");
                break;

            case 2:
                notificationBuilder.setContentTitle("完成");
                notificationBuilder.setContentText("目录：" + AppConstants.VIDEO_DIR);
                break;

            default:
                break;
        }

        notificationManager.notify(0, notificationBuilder.build());
    }
}
