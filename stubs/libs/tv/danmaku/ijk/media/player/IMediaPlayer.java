// Stand-in for ijkplayer's IMediaPlayer (not served here): the player's listener types.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
