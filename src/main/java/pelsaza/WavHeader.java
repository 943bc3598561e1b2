package pelsaza;

/**
 * Plain holder for WAV header fields, with no parsing of its own.
 */
public class WavHeader {
	byte []	chunkId = new byte[4];
	int		chunkSize;
	short	audioFormat;	/* 1 for PCM */
	short	channels;		/* 1 for mono, 2 for stereo */
	int		sampleRate;		/* 8k,16k etc */
	int		byteRate;
	short	blockAlign;		/* sampleSize * NumChannels */
	int		bitsPerSample;
}
