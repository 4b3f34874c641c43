package com.galdador.android.soundrecorder;

/* Told by PlayerService of each start request it receives. */
interface IPlayerServiceCallback {
    void actionPerformed(int actionId);
}
