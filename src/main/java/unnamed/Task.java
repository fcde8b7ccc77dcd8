package unnamed;

/**
 * One entry of the batch the tasks screen shows: an engine command and its state (1 waiting,
 * 2 running, 3 failed, 4 done). The command reads inputPath and writes outputPath, a temp file
 * that ProccessService copies to the save folder and records under type; progress is in percent.
 */
public class Task {
    public String command = null;
    public int state = 1;
    public String inputPath = null;
    public String outputPath = null;
    public int type = 0;
    public int progress = 0;

    public Task(String command) {
        this.command = command;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
