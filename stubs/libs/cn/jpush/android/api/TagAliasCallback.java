// Stand-in for JPush's TagAliasCallback (not served here): the answer to setting the device's alias and tags (0 is success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
