package kd.bos.workflow.task.mobile.api.model;

/**
 * The numbers of the four mobile lists: to-do, handled, my applications in progress and my
 * finished applications. All zero until set.
 */
public class WfCountObject {

    /**
     * Plain counts with no checks: a setter takes any int, negative included, and nothing ties one
     * count to another or to the rows of a list.
     */
    private int todoCount;
    private int doneCount;
    private int myTodoCount;
    private int myDoneCount;

    public int getTodoCount() {
        return todoCount;
    }

    public void setTodoCount(int todoCount) {
        this.todoCount = todoCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getMyTodoCount() {
        return myTodoCount;
    }

    public void setMyTodoCount(int myTodoCount) {
        this.myTodoCount = myTodoCount;
    }

    public int getMyDoneCount() {
        return myDoneCount;
    }

    public void setMyDoneCount(int myDoneCount) {
        this.myDoneCount = myDoneCount;
    }
}
