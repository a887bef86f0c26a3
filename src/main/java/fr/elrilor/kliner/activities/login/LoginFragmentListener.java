package fr.elrilor.kliner.activities.login;

/**
 * Implemented by the host of LoginFragment. LoginFragment.onAttach(Context) throws when the host
 * does not implement it.
 */
public interface LoginFragmentListener  {
     void onLoginSuccess();
     void onForgotPassword();
    void onRegister();
}
