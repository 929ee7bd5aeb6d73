// Stand-in for JPush's callback type of alias/tag registration; ValtezaJpushReceiver.setAliasAndTags only passes it along.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
