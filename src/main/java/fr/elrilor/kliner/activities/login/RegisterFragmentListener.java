/*
 * Host callbacks for RegisterFragment: leaving with an action code, or submitting the validated
 * form fields.
 */
package fr.elrilor.kliner.activities.login;

public interface RegisterFragmentListener  {

     void onBackClicked(int action);

     void onRegisterSubmit(String family, String name, String mobile, String email, String password);

}
