/*
 * Drives a progress value toward 100 while spreading step durations across a 3000 ms budget.
 * update(true, ...) resets the budget and steps. Each later update(false, value) advances the
 * shown value and picks the next step length, which callers read through the getters.
 */
package com.telrodor.gamebooster.database;

public class ThrottleController {
    private long maxBudget = 3000L;
    private long spentBudget = 0L;
    private boolean paused = false;
    private double lastValue = 0.0D;
    private double previousValue = 0.0D;
    private double targetValue = 0.0D;
    private double growthFactor = 10.0D;
    private long currentStep = 0L;
    private long baseStep = 1000L;
    private long minStep = 0L;

    public ThrottleController() {
    }

    public void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }

    // Moves the displayed value towards the target and picks the next step duration within the time budget
    public void update(boolean reset, double value) {
        this.targetValue = value;
        if(reset) {
            this.spentBudget = 0L;
            this.growthFactor = 10.0D;
            // With the 1000 ms base step this gives a minStep of 750.
            this.minStep = (long) (this.baseStep * 0.75D);
            this.currentStep = this.baseStep;
            this.previousValue = 0.0D;
            this.lastValue = this.growthFactor;
        } else {
            this.growthFactor *= 0.5D;
            double growth = 1.0D + this.growthFactor;
            this.previousValue = this.lastValue;
            if(this.targetValue >= 100.0D) {
                this.currentStep = this.maxBudget - this.spentBudget;
                this.lastValue = this.targetValue = 100.0D;
            } else if(this.targetValue <= this.previousValue && !this.paused) {
                this.lastValue += growth;
                if(this.lastValue > 99.0D) {
                    this.lastValue = 99.0D;
                }

                this.currentStep = this.minStep;
            } else if(this.targetValue > this.previousValue) {
                this.lastValue = this.targetValue;
                this.currentStep = this.baseStep;
            }

            if(this.spentBudget + this.currentStep > this.maxBudget) {
                this.currentStep = this.maxBudget - this.spentBudget;
            }
        }

        // The floor runs after the budget cap, so a nearly spent budget can still add 750. After
        // the reset step of 1000, then 750 and 1000, a target of 100 asks for 250, is raised to
        // 750, and spent reaches 3500.
        if(this.currentStep <= this.minStep) {
            this.currentStep = this.minStep;
        }

        this.spentBudget += this.currentStep;
    }

    public long getCurrentStep() {
        return this.currentStep;
    }

    public long getMinStep() {
        return this.minStep;
    }

    public double getLastValue() {
        return this.lastValue;
    }

    public double getPreviousValue() {
        return this.previousValue;
    }
}
