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
        owner.execute();
        // finished is set only after execute returns; an exception from execute leaves it false.
        owner.finished = true;
    }
}
