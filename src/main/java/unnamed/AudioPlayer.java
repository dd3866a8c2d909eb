package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Not a fancy music player, just enough for casual audio playback.
 * 
 */
public final class AudioPlayer
{
	private Player player;
	
	public AudioPlayer(String rcName)
	{
		this(rcName,"audio/midi",-1);
	}
	
	public AudioPlayer(String rcName,String mimeType,int repeat)
	{
		try
		{
			// If the resource is missing, player stays null and every method below does nothing.
			final InputStream in = GameUtil.openResourceStream(rcName);
			
			if (in != null)
			{
				this.player = Manager.createPlayer(in,mimeType);
				this.player.realize();
				this.player.prefetch();
				// The loop count must be set before start; -1 loops without end, so the default
				// constructor repeats the MIDI track forever.
				this.player.setLoopCount(repeat);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the current track
	 */
	public final void play()
	{
		try
		{
			// Starts only from REALIZED or PREFETCHED; a player that is already playing or has no
			// player is left alone.
			if (this.inState(Player.REALIZED))
			{
				this.player.start();
			}
			else if (this.inState(Player.PREFETCHED))
			{
				this.player.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops playback
	 */
	public final void stop()
	{
		try
		{
			if (this.isPlaying())
			{
				this.player.stop();
			}
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts playback if a player is present
	 */
	public final void resume()
	{
		try
		{
			if (this.player != null)
			{
				// Unlike play, this calls start whatever the state.
				this.player.start();
			}
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes any resources, prepping for garbage collection
	 */
	public final void close()
	{
		try
		{
			if (this.player != null)
			{
				this.player.stop();
				this.player.close();
				// With player null, later calls do nothing.
				this.player = null;
			}
			
			System.gc();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * @return True if the current track is playing back
	 */
	public final boolean isPlaying()
	{
		return inState(Player.STARTED);
	}
	
	private final boolean inState(int state)
	{
		if (this.player != null)
		{
			if (this.player.getState() == state)
			{
				return true;
			}
		}
		
		return false;
	}
}
