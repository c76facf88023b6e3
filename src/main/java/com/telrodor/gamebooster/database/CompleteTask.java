package com.telrodor.gamebooster.database;

class CompleteTask implements Runnable
{
    final BackgroundTask owner;

    CompleteTask(BackgroundTask owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.runTask();
        // finished is set only after runTask returns; an exception from runTask leaves it false.
        owner.finished = true;
    }
}
