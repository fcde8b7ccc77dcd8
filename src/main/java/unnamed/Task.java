package unnamed;

/**
 * One entry of the batch the tasks screen shows: an engine command and its state (1 waiting,
 * 2 running, 3 failed, 4 done).
 */
public class Task {
    public String command = null;
    public int state = 1;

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
