/*
 * Steps an integer up or down while a control is held, speeding up over time, and reports each new
 * value to a listener. start sets the direction, applies one step at once and arms a Timer. After
 * 500 ms, and then every 50 ms, the timer posts a message to a Handler so that advance runs on the
 * handler's thread. stop cancels the timer and drops queued messages. Set the bounds, the start
 * value and a listener before calling start, because advance calls the listener without a null
 * check.
 */
package app.ramp;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class ValueRamp
{
	
	private int value;
	private int min;
	private int max;
	private int mode;
	
	private static final int UP   = 0;
	private static final int DOWN = 1;
	
	private RampListener listener;
	private boolean running;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				advance();
			}
			super.handleMessage(msg);
		}
	};
	
	Timer     timer;
	TimerTask timerTask;
	
	private int tick;
	private int step;
	
	private void startTimer()
	{
		// A second start while running only changes the mode and applies one step. It does not
		// reset tick, so the current speed carries on.
		if (!running)
		{
			timer = new Timer();
			timerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			};
			timer.schedule(timerTask, 500, 50);
			running = true;
			tick = 0;
		}
	}
	
	private void stopTimer()
	{
		if (running)
		{
			// Removing queued messages stops any tick already posted from moving the value after
			// stop returns.
			handler.removeMessages(0);
			timer.cancel();
			timer = null;
			timerTask.cancel();
			timerTask = null;
			running = false;
		}
	}
	
	public void start(int mode)
	{
		this.mode = mode;
		startTimer();
		advance();
	}
	
	public void stop()
	{
		stopTimer();
	}
	
	private void advance()
	{
		
		tick++;
		// tick 1 to 19 steps by 1, 20 to 39 by 3, and 40 onward by 10. For example, the 25th tick
		// adds 3.
		if (tick < 20) step = 1;
		else
		{
			if (tick < 40) step = 3;
			else step = 10;
		}
		
		// A mode other than UP or DOWN leaves the value unchanged, but the listener is still
		// notified.
		if (this.mode == UP)
		{
			this.value += this.step;
			if (this.value >= this.max)
			{
				this.value = max;
			}
		}
		else if (this.mode == DOWN)
		{
			this.value -= this.step;
			if (this.value < this.min)
			{
				this.value = this.min;
			}
		}
		
		listener.onValueChanged(value);
		
	}
	
	public void setListener(RampListener listener)
	{
		this.listener = listener;
	}
	
	public void setMax(int max)
	{
		this.max = max;
	}
	
	public void setMin(int min)
	{
		this.min = min;
	}
	
	public void setValue(int value)
	{
		this.value = value;
	}

}
