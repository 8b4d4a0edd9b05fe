/*
 * Collects fragment operations keyed by tag through a Builder and applies them in one transaction
 * on commit. Each queued operation checks the manager for its tag at commit time and touches the
 * transaction only when it has work to do. The transaction is therefore begun lazily, and commit
 * does nothing if no operation needed it. It is committed with state loss allowed, so it can run
 * after the host has saved its state. The dialog helpers on the Builder act at once instead of
 * being queued.
 */
package com.meizu.familyguard.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import java.util.ArrayList;
import java.util.List;

/**
 * 碎片事务管理
 */
public class FragmentOperationQueue {
    private final FragmentManager fragmentManager;
    private final List<Operation> operations;

    /**
     * Begun on first need by getTransaction and shared by all operations of one execute.
     */
    private FragmentTransaction transaction;

    /**
     * Takes the builder's list as given; operations run in the order they were added.
     */
    private FragmentOperationQueue(FragmentManager fragmentManager, List<Operation> operations) {
        this.fragmentManager = fragmentManager;
        this.operations = operations;
    }

    private FragmentTransaction getTransaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    public static Builder builder(FragmentManager fm) {
        return new Builder(fm);
    }

    /**
     * Tag lookups see the manager's state from before this transaction, not the effect of earlier
     * operations in it. A remove and an add of the same tag in one queue therefore leave the add
     * skipped. Type codes: 1 remove, 2 hide if shown, 3 show if hidden, 4 add if absent, 5 add if
     * absent or show if hidden, 6 replace if absent, 10 pass the transaction to a callback.
     */
    private Optional<FragmentTransaction> execute() {
        for (Operation o : operations) {
            Fragment _fragment = fragmentManager.findFragmentByTag(o.tag);

            switch (o.type) {
                case 1:
                    if (_fragment != null) {
                        getTransaction().remove(_fragment);
                    }
                    break;
                case 2:
                    if (_fragment != null && !_fragment.isHidden()) {
                        getTransaction().hide(_fragment);
                    }
                    break;
                case 3:
                    if (_fragment != null && _fragment.isHidden()) {
                        getTransaction().show(_fragment);
                    }
                    break;
                case 4:
                    if (_fragment == null) {
                        // The supplier is only called when no fragment has the tag, so no fragment
                        // is built needlessly; a null result is skipped.
                        Fragment fragment = o.fragmentRef.get();
                        if (fragment != null) {
                            getTransaction().add(o.containerId, fragment, o.tag);
                        }
                    }
                    break;
                case 5:
                    if (_fragment == null) {
                        Fragment fragment = o.fragmentRef.get();
                        if (fragment != null) {
                            getTransaction().add(o.containerId, fragment, o.tag);
                        }
                    } else {
                        if (_fragment.isHidden()) {
                            getTransaction().show(_fragment);
                        }
                    }
                    break;
                case 6:
                    if (_fragment == null) {
                        Fragment fragment = o.fragmentRef.get();
                        if (fragment != null) {
                            // Replace clears whatever else is in the container; it is skipped when
                            // a fragment with this tag already exists.
                            getTransaction().replace(o.containerId, fragment, o.tag);
                        }
                    }
                    break;
                case 10:
                    // Always begins the transaction, so a callback alone is enough for commit to
                    // go through.
                    o.callback.accept(getTransaction());
                    break;
            }
        }
        return transaction == null ? Optional.empty() : Optional.of(transaction);
    }

    public void commit() {
        execute().ifPresent(FragmentTransaction::commitAllowingStateLoss);
    }

    public static final class Builder {

        private final FragmentManager fragmentManager;
        private final List<Operation> operations;

        private Builder(FragmentManager fm) {
            this.fragmentManager = fm;
            this.operations = new ArrayList<>();
        }

        /**
         * Returns the builder so calls chain.
         */
        private Builder addOperation(int type, String tag, int containerId, Supplier<? extends Fragment> fragmentRef, Consumer<FragmentTransaction> callback) {
            operations.add(new Operation(type, tag, containerId, fragmentRef, callback));
            return this;
        }

        public Builder add(String tag, int containerId, Supplier<Fragment> fragmentRef) {
            return addOperation(4, tag, containerId, fragmentRef, null);
        }

        public FragmentOperationQueue build() {
            return new FragmentOperationQueue(fragmentManager, operations);
        }

        /**
         * Runs at once, outside the queue; the tag must belong to a DialogFragment, and nothing
         * happens if no fragment has it.
         */
        public void dismissDialog(String tag) {
            DialogFragment dlg = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dlg != null) {
                dlg.dismiss();
            }
        }

        public Builder addCallback(Consumer<FragmentTransaction> callback) {
            return addOperation(10, null, 0, null, callback);
        }

        /**
         * Queued removal, skipped at commit if no fragment has the tag.
         */
        public Builder remove(String tag) {
            return addOperation(1, tag, 0, null, null);
        }

        public Builder replace(String tag, int containerId, Supplier<Fragment> fragmentRef) {
            return addOperation(6, tag, containerId, fragmentRef, null);
        }

        /**
         * Runs at once, outside the queue; the supplier is only called when no fragment has the
         * tag, which keeps a second copy of the dialog from being shown.
         */
        public void showDialogIfAbsent(String tag, Supplier<DialogFragment> fragmentRef) {
            DialogFragment dlg = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dlg == null) {
                DialogFragment dlg2 = fragmentRef.get();
                dlg2.show(fragmentManager, tag);
            }
        }

    }

    /**
     * One queued step; fields its type does not use are null or 0.
     */
    private static final class Operation {
        final int type;
        final int containerId;
        final String tag;
        final Supplier<? extends Fragment> fragmentRef;
        final Consumer<FragmentTransaction> callback;

        Operation(int operationType, String tag, int containerId, Supplier<? extends Fragment> fragmentRef, Consumer<FragmentTransaction> callback) {
            this.type = operationType;
            this.containerId = containerId;
            this.tag = tag;
            this.fragmentRef = fragmentRef;
            this.callback = callback;
        }
    }
}
