/*
 * Loads bitmaps for queued requests on a background worker and hands each one to the request's
 * Handler. addTask appends to a synchronized Vector and schedules a Task on the first
 * WorkerTaskWipeRepeat slot not marked running. With the single slot, a request that arrives while
 * a Task runs is picked up by that Task's loop. Once the loop empties the queue, onFinished calls
 * done() on the slot.
 */
package elearning.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import config.ResourceFactory;

import elearning.util.thread.WorkerTask;
import elearning.util.thread.WorkerTaskWipeRepeat;

import java.util.Vector;

public class ImageGetter {
    private static ImageGetter instance;
    /**
     * The array length sets how many slots addTask can choose from; here it is one.
     */
    private WorkerTaskWipeRepeat[] wipeRepeats = new WorkerTaskWipeRepeat[1];
    private Vector<ImageGetterEntity> scheduledTask = new Vector<ImageGetterEntity>();

    public ImageGetter() {
        for (int i = 0; i < wipeRepeats.length; i++) {
            wipeRepeats[i] = new WorkerTaskWipeRepeat();
        }
    }

    public static ImageGetter getInstance() {
        if (instance == null) {
            instance = new ImageGetter();
        }
        return instance;
    }

    class Task extends WorkerTask {
        WorkerTaskWipeRepeat wipeRepeat;

        public Task(WorkerTaskWipeRepeat wipeRepeat) {
            this.wipeRepeat = wipeRepeat;
        }

        @Override
        public void run() {
            while (scheduledTask.size() > 0) {
                ImageGetterEntity entity = scheduledTask.remove(0);

                // An exception drops that request without a callback, and the loop moves on to the
                // next one.
                try {
                    Bitmap bitmap = null;
                    // MSF resources are decoded from ResourceFactory's stream; any other address
                    // goes through ImageStore.
                    if (ResourceFactory.isMSFResource(entity.imgUrl)) {
                        bitmap = BitmapFactory.decodeStream(ResourceFactory.loadFile(entity.imgUrl));
                    } else {
                        bitmap = ImageStore.getInstance().getBitmap(entity.imgUrl);
                    }

                    Message msg = new Message();
                    msg.obj = bitmap;
                    // A null bitmap is still sent, so the callback can show its fallback.
                    entity.callBackHandler.sendMessage(msg);
                } catch (Exception e) {}
            }
        }

        @Override
        public void onFinished() {
            super.onFinished();
            // Calls done() on the same slot whose isRunning flag addTask checks before scheduling.
            wipeRepeat.done();
        }
    }

    /**
     * 添加任务
     */
    public void addTask(ImageGetterEntity getterParams) {
        synchronized (this.scheduledTask) {
            if (getterParams == null) {
                return;
            }
            // 添加到队列
            this.scheduledTask.add(getterParams);
            // 开启任务
            for (WorkerTaskWipeRepeat wipeRepeat : wipeRepeats) {
                if (!wipeRepeat.isRunning) {
                    wipeRepeat.scheduleWorkerTask(new Task(wipeRepeat));
                    break;
                }
            }
        }
    }
}
