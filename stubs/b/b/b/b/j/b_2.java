// Stands in for Play Services Vision's Detector (com.google.android.gms.vision.Detector).
package b.b.b.b.j;

import android.util.SparseArray;

public abstract class b_2<T> {
    private b_3<T> processor;

    // detect
    public abstract SparseArray<T> a(c_2 frame);

    // isOperational
    public boolean b() {
        return true;
    }

    // receiveFrame: detects and hands the result to the processor
    void c(c_2 frame) {
        SparseArray<T> items = a(frame);
        if (processor != null) {
            processor.b(new a_2<T>(items));
        }
    }

    // setProcessor
    public void d(b_3<T> processor) {
        this.processor = processor;
    }

    // Detections
    public static class a_2<T> {
        private final SparseArray<T> items;

        public a_2(SparseArray<T> items) {
            this.items = items;
        }

        // getDetectedItems
        public SparseArray<T> a() {
            return items;
        }
    }

    // Processor: release, receiveDetections
    public interface b_3<T> {
        void a();

        void b(a_2<T> detections);
    }
}
