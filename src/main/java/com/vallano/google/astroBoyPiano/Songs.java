package com.vallano.google.astroBoyPiano;

/**
 * The nine songs of Tips and Baby mode. All are public-domain children's melodies, written on
 * the eight keys only: 0=C, 1=D, 2=E, 3=F, 4=G, 5=A, 6=B, 7=the C above. Each note is
 * new MusicNote(length in ms, key), with a quarter note of 400 ms.
 */
public class Songs {

	/**
	 * PianoScene and PianoSceneLowRes draw rand.nextInt(9), so there must be exactly nine songs.
	 * Song i reads its title from key "song"+i of the localization files.
	 */
	Song[] songlist;
	/**
	 * Index into songlist of the song being played.
	 */
	int currentsong;
	
	public Songs() {
		// Note lengths in ms: sixteenth, eighth, dotted eighth, quarter, dotted quarter, half,
		// dotted half, whole.
		final int S = 100, E = 200, DE = 300, Q = 400, DQ = 600, H = 800, DH = 1200, W = 1600;
		
		songlist = new Song[9];
		
		// Twinkle Twinkle Little Star, C major, whole verse.
		songlist[0] = new Song("song0", new MusicNote[] {
				new MusicNote(Q, 0), new MusicNote(Q, 0), new MusicNote(Q, 4), new MusicNote(Q, 4),
				new MusicNote(Q, 5), new MusicNote(Q, 5), new MusicNote(H, 4),
				new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(Q, 2), new MusicNote(Q, 2),
				new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(H, 0),
				new MusicNote(Q, 4), new MusicNote(Q, 4), new MusicNote(Q, 3), new MusicNote(Q, 3),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(H, 1),
				new MusicNote(Q, 4), new MusicNote(Q, 4), new MusicNote(Q, 3), new MusicNote(Q, 3),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(H, 1),
				new MusicNote(Q, 0), new MusicNote(Q, 0), new MusicNote(Q, 4), new MusicNote(Q, 4),
				new MusicNote(Q, 5), new MusicNote(Q, 5), new MusicNote(H, 4),
				new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(Q, 2), new MusicNote(Q, 2),
				new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(H, 0)
		});
		
		// Mary Had a Little Lamb, C major, first verse.
		songlist[1] = new Song("song1", new MusicNote[] {
				new MusicNote(Q, 2), new MusicNote(Q, 1), new MusicNote(Q, 0), new MusicNote(Q, 1),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(H, 1),
				new MusicNote(Q, 2), new MusicNote(Q, 4), new MusicNote(H, 4),
				new MusicNote(Q, 2), new MusicNote(Q, 1), new MusicNote(Q, 0), new MusicNote(Q, 1),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(Q, 2),
				new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(Q, 2), new MusicNote(Q, 1),
				new MusicNote(W, 0)
		});
		
		// London Bridge Is Falling Down, C major in 2/4, first verse (the last C held a half).
		songlist[2] = new Song("song2", new MusicNote[] {
				new MusicNote(DE, 4), new MusicNote(S, 5), new MusicNote(E, 4), new MusicNote(E, 3),
				new MusicNote(E, 2), new MusicNote(E, 3), new MusicNote(Q, 4),
				new MusicNote(E, 1), new MusicNote(E, 2), new MusicNote(Q, 3),
				new MusicNote(E, 2), new MusicNote(E, 3), new MusicNote(Q, 4),
				new MusicNote(DE, 4), new MusicNote(S, 5), new MusicNote(E, 4), new MusicNote(E, 3),
				new MusicNote(E, 2), new MusicNote(E, 3), new MusicNote(Q, 4),
				new MusicNote(Q, 1), new MusicNote(Q, 4),
				new MusicNote(Q, 2), new MusicNote(H, 0)
		});
		
		// Row, Row, Row Your Boat, C major in 6/8 (an eighth is 200 ms), whole round melody.
		songlist[3] = new Song("song3", new MusicNote[] {
				new MusicNote(DQ, 0), new MusicNote(DQ, 0),
				new MusicNote(Q, 0), new MusicNote(E, 1), new MusicNote(DQ, 2),
				new MusicNote(Q, 2), new MusicNote(E, 1), new MusicNote(Q, 2), new MusicNote(E, 3),
				new MusicNote(DH, 4),
				new MusicNote(E, 7), new MusicNote(E, 7), new MusicNote(E, 7),
				new MusicNote(E, 4), new MusicNote(E, 4), new MusicNote(E, 4),
				new MusicNote(E, 2), new MusicNote(E, 2), new MusicNote(E, 2),
				new MusicNote(E, 0), new MusicNote(E, 0), new MusicNote(E, 0),
				new MusicNote(Q, 4), new MusicNote(E, 3), new MusicNote(Q, 2), new MusicNote(E, 1),
				new MusicNote(DH, 0)
		});
		
		// Hot Cross Buns, C major, whole song.
		songlist[4] = new Song("song4", new MusicNote[] {
				new MusicNote(Q, 2), new MusicNote(Q, 1), new MusicNote(H, 0),
				new MusicNote(Q, 2), new MusicNote(Q, 1), new MusicNote(H, 0),
				new MusicNote(E, 0), new MusicNote(E, 0), new MusicNote(E, 0), new MusicNote(E, 0),
				new MusicNote(E, 1), new MusicNote(E, 1), new MusicNote(E, 1), new MusicNote(E, 1),
				new MusicNote(Q, 2), new MusicNote(Q, 1), new MusicNote(H, 0)
		});
		
		// Ode to Joy (Beethoven, Symphony No. 9), C major, the theme's first two phrases.
		songlist[5] = new Song("song5", new MusicNote[] {
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(Q, 3), new MusicNote(Q, 4),
				new MusicNote(Q, 4), new MusicNote(Q, 3), new MusicNote(Q, 2), new MusicNote(Q, 1),
				new MusicNote(Q, 0), new MusicNote(Q, 0), new MusicNote(Q, 1), new MusicNote(Q, 2),
				new MusicNote(DQ, 2), new MusicNote(E, 1), new MusicNote(H, 1),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(Q, 3), new MusicNote(Q, 4),
				new MusicNote(Q, 4), new MusicNote(Q, 3), new MusicNote(Q, 2), new MusicNote(Q, 1),
				new MusicNote(Q, 0), new MusicNote(Q, 0), new MusicNote(Q, 1), new MusicNote(Q, 2),
				new MusicNote(DQ, 1), new MusicNote(E, 0), new MusicNote(H, 0)
		});
		
		// Jingle Bells, C major, the chorus.
		songlist[6] = new Song("song6", new MusicNote[] {
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 2), new MusicNote(Q, 4), new MusicNote(DQ, 0), new MusicNote(E, 1),
				new MusicNote(W, 2),
				new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(DQ, 3), new MusicNote(E, 3),
				new MusicNote(Q, 3), new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(E, 2), new MusicNote(E, 2),
				new MusicNote(Q, 2), new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(Q, 2),
				new MusicNote(H, 1), new MusicNote(H, 4),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 2), new MusicNote(Q, 4), new MusicNote(DQ, 0), new MusicNote(E, 1),
				new MusicNote(W, 2),
				new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(DQ, 3), new MusicNote(E, 3),
				new MusicNote(Q, 3), new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(E, 2), new MusicNote(E, 2),
				new MusicNote(Q, 4), new MusicNote(Q, 4), new MusicNote(Q, 3), new MusicNote(Q, 1),
				new MusicNote(W, 0)
		});
		
		// Old MacDonald Had a Farm, in F major so the low G of C major fits (C is the low sol),
		// first two lines with the pickup "And".
		songlist[7] = new Song("song7", new MusicNote[] {
				new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(Q, 0),
				new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(H, 0),
				new MusicNote(Q, 5), new MusicNote(Q, 5), new MusicNote(Q, 4), new MusicNote(Q, 4),
				new MusicNote(DH, 3), new MusicNote(Q, 0),
				new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(Q, 3), new MusicNote(Q, 0),
				new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(H, 0),
				new MusicNote(Q, 5), new MusicNote(Q, 5), new MusicNote(Q, 4), new MusicNote(Q, 4),
				new MusicNote(W, 3)
		});
		
		// Lightly Row (German "Haenschen klein"), C major, whole song. The same tune is sung as
		// "Little Bee" in Chinese, "Butterfly" in Japanese and Korean.
		songlist[8] = new Song("song8", new MusicNote[] {
				new MusicNote(Q, 4), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 3), new MusicNote(Q, 1), new MusicNote(H, 1),
				new MusicNote(Q, 0), new MusicNote(Q, 1), new MusicNote(Q, 2), new MusicNote(Q, 3),
				new MusicNote(Q, 4), new MusicNote(Q, 4), new MusicNote(H, 4),
				new MusicNote(Q, 4), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 3), new MusicNote(Q, 1), new MusicNote(H, 1),
				new MusicNote(Q, 0), new MusicNote(Q, 2), new MusicNote(Q, 4), new MusicNote(Q, 4),
				new MusicNote(W, 2),
				new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(Q, 1), new MusicNote(Q, 1),
				new MusicNote(Q, 1), new MusicNote(Q, 2), new MusicNote(H, 3),
				new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(Q, 2), new MusicNote(Q, 2),
				new MusicNote(Q, 2), new MusicNote(Q, 3), new MusicNote(H, 4),
				new MusicNote(Q, 4), new MusicNote(Q, 2), new MusicNote(H, 2),
				new MusicNote(Q, 3), new MusicNote(Q, 1), new MusicNote(H, 1),
				new MusicNote(Q, 0), new MusicNote(Q, 2), new MusicNote(Q, 4), new MusicNote(Q, 4),
				new MusicNote(W, 0)
		});
		
		currentsong = 0;
	}
}
