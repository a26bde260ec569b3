// Stand-in (stubs/) for the Luban image compressor, which no registry serves: results, on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
