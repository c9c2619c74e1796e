package unnamed;

// the two game tunes (SoundPlayer track numbers) and the one chosen for the table
public final class Tracks {
    public static int trackOne = 1;
    public static int trackTwo = 2;
    public static int selectedTrack = trackOne;

    public final void restart() {
        if (MainMenuScreen.musicOn)
            SoundPlayer.queueTrack(selectedTrack, true, 0);
        else
            SoundPlayer.requestStop();
    }
}
