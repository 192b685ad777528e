package com.gallavio.ui.common;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a screen's steps one after the other (screens started for a result, or dialogs), sharing
 * one data map between them. A step whose screen comes back with RESULT_OK is completed and the
 * next one starts; a canceled step ends the wizard when it is marked so, else the wizard goes on.
 * After the last step the completion callback gets the data.
 */
public class ScreenWizard {

    /**
     * What a step's navigation can do with the wizard.
     */
    public interface DataAccess {
        Map<String, Object> getData();

        /**
         * Completes the current step (with no result intent) and goes to the next one.
         */
        void continueWizard();

        /**
         * Leaves the current step without completing it; with goOn true the next step starts.
         */
        void skipThisStep(boolean goOn);
    }

    public interface StepCompletion {
        void onStepCompleted(Map<String, Object> data, Intent result);
    }

    public interface StepNavigation {
        void navigate(DataAccess dataAccess);
    }

    public interface WizardCallback {
        void onWizardEnd(Map<String, Object> data);
    }

    public static class Step {
        private final StepCompletion completion;
        private final StepNavigation navigation;
        private final int requestCode;
        private final boolean abortWhenCanceled;

        /**
         * @param requestCode the request code of the screen the step starts, -1 for a step that
         *                    goes on through {@link DataAccess#continueWizard()}
         */
        public Step(StepCompletion completion, StepNavigation navigation, int requestCode, boolean abortWhenCanceled) {
            this.completion = completion;
            this.navigation = navigation;
            this.requestCode = requestCode;
            this.abortWhenCanceled = abortWhenCanceled;
        }
    }

    private final WizardCallback onComplete;
    private final WizardCallback onAbort;
    private final List<Step> steps = new ArrayList<>();
    private final Map<String, Object> data = new HashMap<>();
    private int current = -1;

    private final DataAccess dataAccess = new DataAccess() {
        @Override
        public Map<String, Object> getData() {
            return data;
        }

        @Override
        public void continueWizard() {
            if (isRunning()) {
                steps.get(current).completion.onStepCompleted(data, null);
                next();
            }
        }

        @Override
        public void skipThisStep(boolean goOn) {
            if (goOn && isRunning()) {
                next();
            } else if (isRunning()) {
                current = -1;
                onAbort.onWizardEnd(data);
            }
        }
    };

    public ScreenWizard(WizardCallback onComplete, WizardCallback onAbort) {
        this.onComplete = onComplete;
        this.onAbort = onAbort;
    }

    public void addStep(Step step) {
        steps.add(step);
    }

    public void start() {
        data.clear();
        current = -1;
        next();
    }

    public boolean isRunning() {
        return current >= 0 && current < steps.size();
    }

    /**
     * Hands a screen's result to the running step that started it; other results are ignored.
     */
    public void processActivityResult(int requestCode, int resultCode, Intent result) {
        if (!isRunning()) {
            return;
        }
        Step step = steps.get(current);
        if (step.requestCode == -1 || step.requestCode != requestCode) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            step.completion.onStepCompleted(data, result);
            next();
        } else if (step.abortWhenCanceled) {
            current = -1;
            onAbort.onWizardEnd(data);
        } else {
            next();
        }
    }

    private void next() {
        current++;
        if (current < steps.size()) {
            steps.get(current).navigation.navigate(dataAccess);
        } else {
            current = -1;
            onComplete.onWizardEnd(data);
        }
    }
}
