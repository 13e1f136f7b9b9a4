package launcher;

import android.os.StatFs;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Host stand-in (a Robolectric shadow, registered in src/test/resources/robolectric.properties) for
 * the device's file-system statistics. Robolectric's own StatFs reports no space at all for a path
 * that nobody registered, so the app's free-space check (WelcomeActivity) warned on every start.
 * Here a path reports the space of the machine's file system that holds it, in Robolectric's
 * 4 KB blocks; a path registered through ShadowStatFs.registerStats keeps those figures.
 */
@Implements(StatFs.class)
public class HostStatFs extends ShadowStatFs {

    private File file;

    @Implementation
    @Override
    protected void restat(String path) {
        super.restat(path);
        file = new File(path).getAbsoluteFile();
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
    }

    /** Robolectric's stats for a path that nobody registered hold no blocks. */
    private boolean registered() {
        return super.getBlockCountLong() > 0;
    }

    private long blocks(long bytes) {
        return bytes / getBlockSizeLong();
    }

    @Implementation
    @Override
    protected long getBlockCountLong() {
        return registered() ? super.getBlockCountLong() : blocks(file.getTotalSpace());
    }

    @Implementation
    @Override
    protected long getFreeBlocksLong() {
        return registered() ? super.getFreeBlocksLong() : blocks(file.getFreeSpace());
    }

    @Implementation
    @Override
    protected long getAvailableBlocksLong() {
        return registered() ? super.getAvailableBlocksLong() : blocks(file.getUsableSpace());
    }

    @Implementation
    @Override
    protected int getBlockCount() {
        return (int) Math.min(Integer.MAX_VALUE, getBlockCountLong());
    }

    @Implementation
    @Override
    protected int getFreeBlocks() {
        return (int) Math.min(Integer.MAX_VALUE, getFreeBlocksLong());
    }

    @Implementation
    @Override
    protected int getAvailableBlocks() {
        return (int) Math.min(Integer.MAX_VALUE, getAvailableBlocksLong());
    }

    @Resetter
    public static void reset() {
        ShadowStatFs.reset();
    }
}
