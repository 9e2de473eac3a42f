/**
 * A Thread with a stop flag. MinimizeThread extends it and calls setStop(true) once a run has
 * ended; Esc during a run stops the minimizer through BioX.minimizerFlag instead.
 */
public class StopThread extends Thread {

	private volatile boolean stop = false;

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}
