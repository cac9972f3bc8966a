/*
 * Turns a zone's play state into what a player screen needs: whether to show the mini player or a
 * prompt instead, whether a progress bar applies, title, artist and album text, an art URL or
 * placeholder drawable, and a bitrate and codec summary. Every method is static and reads only the
 * ZonePlayState passed in, branching on the runtime type of its metadata (Input, Bluetooth, Track
 * with its cast and library cases, Radio). decodeIsShowMiniPlayer builds on decodeIsShowPrompt,
 * and getNoAlbumArtResId hands the metadata's source string to getDummyArtResID. Nothing is kept
 * between calls.
 */
package com.miretro.edgecontroller.main;

import android.content.Context;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.smoip.model.ZonePlayState;
import com.miretro.edgecontroller.smoip.model.metadata.Bluetooth;
import com.miretro.edgecontroller.smoip.model.metadata.CastMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Input;
import com.miretro.edgecontroller.smoip.model.metadata.LibraryMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Metadata;
import com.miretro.edgecontroller.smoip.model.metadata.Radio;
import com.miretro.edgecontroller.smoip.model.metadata.Track;
import com.miretro.edgecontroller.utils.Log;

import java.util.Locale;
import java.util.Objects;

/**
 * Some logic to decode metadata strings.
 */
public class MetadataDecoder {

	// PRIVATE CLASS DEFINES

	private static final String TAG = "METAD";
	
	// PUBLIC CLASS METHODS
	
	public static boolean decodeIsShowMiniPlayer(ZonePlayState zonePlayState) {
		final Metadata metadata = zonePlayState.getMetadata();
		// Only Bluetooth, Track and Radio metadata can show the mini player, and then only when no
		// prompt is due; Input and every other type give false.
		if (metadata instanceof Bluetooth || metadata instanceof Track || metadata instanceof Radio) {
			return !decodeIsShowPrompt(zonePlayState);
		}
		return false;
	}
	
	public static boolean decodeIsShowPrompt(ZonePlayState zonePlayState) {
		final Metadata metadata = zonePlayState.getMetadata();
		if (metadata instanceof Bluetooth) {
			// For all BT, check to see if the track details are available
			final Bluetooth bluetoothMetaData = (Bluetooth) metadata;
			final String bluetoothState = bluetoothMetaData.getState();
			final String bluetoothCodec= bluetoothMetaData.getCodec();
			final String bluetoothTitle = bluetoothMetaData.getTitle();
			final String bluetoothArtist = bluetoothMetaData.getArtist();
			final String bluetoothAlbum  = bluetoothMetaData.getAlbum();
			// Return true if ALL are null
			if (bluetoothTitle == null && bluetoothArtist == null && bluetoothAlbum == null) {
				// return true if no state or codec to indicate BT not connected
				if (bluetoothState == null || bluetoothCodec == null) {
					return true;
				}
				// Reached only when title, artist and album are all null: a device reporting both
				// state and codec with state "connected" gives false, anything else prompts. If
				// any of the three is present, control drops to the final false.
				return !bluetoothState.equals("connected");
			}
		}
		else if (metadata instanceof Track) {
			// If Cast specifically check the play source
			if (metadata instanceof CastMetadata && ((CastMetadata) metadata).getPlaybackSource() == null) {
				return true;
			}
			// Cast metadata with no playback source has already returned true above. Library
			// metadata then depends only on the zone state, not the title: PLAYING or PAUSED shows
			// details, every other state prompts.
			if (metadata instanceof LibraryMetadata) {
				// For all Library check the state
				switch (zonePlayState.getState()) {
					case PLAYING:
					case PAUSED:
						return false;
					default:
						return true;
				}
			}
			else {
				// For all other types, check if the track title is available
				if (((Track) metadata).getTitle() == null) {
					// With no title, these five states prompt; any state not listed falls through
					// to the readiness check below.
					switch (zonePlayState.getState()) {
						case PLAYING:
						case PAUSED:
						case NOT_READY:
						case READY:
						case STOPPED:
							return true;
					}
				}
				// check if the player is not ready yet
				switch (zonePlayState.getState()) {
					// Even with a title, NOT_READY and READY prompt; other states leave the switch
					// and end at false.
					case NOT_READY:
					case READY:
						return true;
				}
			}
		}
		else if (metadata instanceof Radio) {
			// Return true if the station is not available
			return ((Radio) metadata).getStation() == null;
		}
		// return False by default
		return false;
	}
	
	/**
	 * Only the six streaming sources in the first group return true; the listed inputs and any
	 * unknown source string reach default and give false. The source must be non-null, since a
	 * switch on a null String throws NullPointerException.
	 */
	public static boolean decodeShowScrub(ZonePlayState zonePlayState) {
		switch (zonePlayState.getMetadata().getSource()) {
		case "MEDIA_PLAYER":
		case "TIDAL":
		case "ROON":
		case "CAST":
		case "SPOTIFY":
		case "AIRPLAY":
			return true;

		case "IDLE":
		case "HDMI1":
		case "IR":
		case "USB_AUDIO":
		case "BLUETOOTH":
		case "SPDIF_COAX":
		case "SPDIF_TOSLINK":
		case "SPDIF_TOSLINK2":
		case "ANALOGUE1":
		case "ANALOGUE2":
		case "ANALOGUE3":
		default:
			break;
		}
		return false;
	}
	
	public static String decodeTitle(ZonePlayState zonePlayState, Context context) {
		final Metadata metadata = zonePlayState.getMetadata();
		if (metadata instanceof Input) {
			final Input inputMeta = (Input) metadata;
			if (!inputMeta.isSignal()) {
				return context.getString(R.string.network_no_signal);
			}
			// A non-analogue input with signal shows its sample rate; an analogue input with
			// signal falls through and returns null, as do types not matched here.
			if (!inputMeta.getSource().contains("ANALOGUE")) {
				final int sampleRate = inputMeta.getSampleRate();
				// Integer math truncates to one decimal: 44100 gives 44 and (100 / 100) = 1, so
				// "44.1 kHz"; 48000 gives "48.0 kHz".
				return String.format(Locale.UK, "%d.%01d kHz", sampleRate / 1000, ((sampleRate % 1000) / 100));
			}
		}
		else if (metadata instanceof Bluetooth) {
			return ((Bluetooth) metadata).getTitle();
		}
		else if (metadata instanceof Track) {
			return ((Track) metadata).getTitle();
		}
		else if (metadata instanceof Radio) {
			return ((Radio) metadata).getStation();
		}
		return null;
	}

	public static String decodeAlbum(ZonePlayState zonePlayState) {
		final Metadata metadata = zonePlayState.getMetadata();
		if (metadata instanceof Input) {
			return null;
		}
		else if (metadata instanceof Bluetooth) {
			return ((Bluetooth) metadata).getAlbum();
		}
		else if (metadata instanceof Track) {
			return ((Track) metadata).getAlbum();
		}
		else if (metadata instanceof Radio) {
			final String album =  ((Radio) metadata).getAlbum();
			// A radio with no album shows its slogan in the album slot.
			return album == null ? ((Radio) metadata).getSlogan() : album;
		}
		return null;
	}

	public static String decodeArtist(ZonePlayState zonePlayState) {
		final Metadata metadata = zonePlayState.getMetadata();
		if (metadata instanceof Input) {
			return null;
		}
		else if (metadata instanceof Bluetooth) {
			return ((Bluetooth) metadata).getArtist();
		}
		else if (metadata instanceof Track) {
			return ((Track) metadata).getArtist();
		}
		else if (metadata instanceof Radio) {
			final String artist =  ((Radio) metadata).getArtist();
			// A radio with no artist falls back to its title.
			return artist == null ? ((Radio) metadata).getTitle() : artist;
		}
		return null;
	}

	/**
	 * Maps a source string to a placeholder drawable, several digital inputs sharing one image;
	 * any source not listed leaves the result at -1.
	 */
	public static int getDummyArtResID(String source) {
        Log.d(TAG, "getDummyArtResID " + source);
			int resID = -1;
			switch (source) {
			case "MEDIA_PLAYER":
				resID = R.drawable.ic_no_album_library;
				break;
			case "IR":
				resID = R.drawable.ic_no_album_iradio;
				break;
			case "SPDIF_TOSLINK":
				case "SPDIF_COAX":
			case "SPDIF_TOSLINK2":
				case "HDMI1":
				case "USB_AUDIO":
				resID = R.drawable.ic_no_album_digital;
				break;
			case "ANALOGUE1":
			case "ANALOGUE2":
			case "ANALOGUE3":
				resID = R.drawable.ic_no_album_analogue;
				break;
			case "BLUETOOTH":
				resID = R.drawable.ic_no_album_bluetooth;
				break;
			case "AIRPLAY":
				resID = R.drawable.ic_no_album_airplay;
				break;
			case "SPOTIFY":
				resID = R.drawable.ic_no_album_spotify;
				break;
			case "ROON":
				resID = R.drawable.ic_no_album_roon;
				break;
			case "TIDAL":
				resID = R.drawable.ic_no_album_tidal;
				break;
			case "CAST":
				resID = R.drawable.ic_no_album_cast;
				break;
			case "IDLE":
				resID = R.drawable.ic_no_album_standby;
				break;
			default:
				break;
			}
			return resID;
	}

	public static int getNoAlbumArtResId(ZonePlayState currentZonePlayState) {
		return getDummyArtResID(currentZonePlayState.getMetadata().getSource());
	}

	public static String getArtURL(ZonePlayState currentZonePlayState) {
		final Metadata metadata = currentZonePlayState.getMetadata();
		// Only Track and Radio metadata can supply an art URL; Bluetooth, Input and others always
		// give null, so callers fall back to a placeholder.
		if (metadata instanceof Track || metadata instanceof Radio) {
			if (metadata.getArtUrl() != null) {
				return metadata.getArtUrl(); 
			}
		}
		return null;
	}

	public static String getCastSourceName(ZonePlayState currentZonePlayState) {
		final Metadata metadata = currentZonePlayState.getMetadata();
		// Null for non-cast metadata and for cast metadata with no playback source;
		// decodeIsShowPrompt treats the latter as a prompt.
		if (metadata instanceof CastMetadata) {
			return ((CastMetadata) metadata).getPlaybackSource();
		}
		return null; 
	}
	
	public static String getBitrateCodecString(ZonePlayState currentPlayState) {
		int bitrate = 0;
		int sampleRate = 0;
		String bitrateStr = "";
		String codecStr = "";
		final Metadata metadata = currentPlayState.getMetadata();
		if (metadata instanceof LibraryMetadata) {
			LibraryMetadata library = (LibraryMetadata) metadata;
			// DSD library content shows only its encoding, with no rate text.
			if (Objects.equals("DSD", library.getSampleFormat())) {
				codecStr = library.getEncoding();
			}
			else {
				if (library.isLossless()) {
					bitrateStr = String.format(Locale.UK, "%s%s%s%s", library.getSampleRate()/1000, "kHz/", library.getBitDepth(), "bit");
				}
				else {
					// Lossy library content shows its bitrate in kbps instead of sample rate and
					// bit depth.
					bitrateStr = String.format(Locale.UK, "%s%s", library.getBitrate()/1000, " kbps");
				}
				codecStr = library.getCodec();
			}
		}
		else if (metadata instanceof Radio) {
			bitrate = ((Radio) metadata).getBitrate();
			// A zero or negative radio bitrate leaves the rate text empty, so only the codec is
			// returned; 128000 gives "128 kbps".
			if (bitrate > 0) {
				bitrateStr = String.format(Locale.UK, "%s%s", bitrate / 1000, " kbps");
			}
			codecStr = ((Radio) metadata).getCodec();
		}
		else if (metadata instanceof Bluetooth) {
			sampleRate = ((Bluetooth) metadata).getSampleRate();
			codecStr= ((Bluetooth) metadata).getCodec();
			// Bluetooth rate text needs both a positive sample rate and a codec; otherwise the
			// codec is cleared too and the result is "".
			if (sampleRate > 0 && codecStr != null) {
				bitrateStr = String.format(Locale.UK, "%d.%01d kHz", sampleRate / 1000, ((sampleRate % 1000) / 100));
			}
			else {
				codecStr = "";
			}
		}
		
		// No rate text returns the codec alone, which may be null for library or radio metadata;
		// other metadata types reach here with both empty and return "". Both present gives e.g.
		// "128 kbps - AAC".
		if (bitrateStr.isEmpty()) {
			return codecStr;
		}
		if (codecStr == null || codecStr.isEmpty()) {
			return bitrateStr;
		}
		return String.format(Locale.UK, "%s - %s", bitrateStr, codecStr);
	}

}
