/*
 * Wraps a native block pointer as a Runnable so it can be run from Java code.
 */
package com.dormedor.jbridge;

public class JBridgeBlock implements Runnable {

    public JBridgeBlock(long block, long sync) {
        blockPointer = block;
        syncPointer = sync;
    }

    @Override
    public void run() {
        // A zero sync pointer selects the asynchronous path; any other value is passed along with
        // the block to the synchronous one.
        if (syncPointer == 0) {
            _runAsyncBlock(blockPointer);
        } else {
            _runSyncBlock(blockPointer, syncPointer);
        }
    }

    private native void _runAsyncBlock(long nativePointer);

    private native void _runSyncBlock(long nativePointer, long syncPointer);

    private long blockPointer;
    private long syncPointer;
}
