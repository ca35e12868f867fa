/*
 * Stores a person's profile (name, contact details, gender, birth date, employment, education,
 * marital status and age), with every field starting as an empty string, 0 or false. Plain getters
 * and setters read and write the fields with no validation, so null strings are accepted. toString
 * joins every field into one comma-separated line, showing the birth date as a local date and
 * time.
 */
package velverix.activitysdk;

import java.util.Date;

public class User {

    private String name = "";
    private String email = "";
    private String phone = "";
    private String gender = "";
    /**
     * Milliseconds since the epoch, because toString passes it to new Date(long); the default 0
     * prints as the epoch instant in the local time zone.
     */
    private long dob = 0;
    private boolean employed = false;
    private String employmentType = "";
    private String educationType = "";
    private boolean married = false;
    /**
     * Set independently and never derived from dob, so the two values can disagree.
     */
    private int age = 0;


    public int getAge() {
        return age;
    }

    public long getDob() {
        return dob;
    }

    public String getEducationType() {
        return educationType;
    }

    public String getEmail() {
        return email;
    }

    public String getEmploymentType() {
        return employmentType;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isEmployed() {
        return employed;
    }

    public boolean isMarried() {
        return married;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDob(long dob) {
        this.dob = dob;
    }

    public void setEducationType(String educationType) {
        this.educationType = educationType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmployed(boolean employed) {
        this.employed = employed;
    }

    public void setEmploymentType(String employmentType) {
        this.employmentType = employmentType;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMarried(boolean married) {
        this.married = married;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    /**
     * Fields are printed in a fixed order as "Label: value"; a null string field prints as "null",
     * because StringBuilder appends null that way.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder() ;


        // If any append throws, the catch below swallows it and the text built so far is returned,
        // so the result can be cut short.
        try {
            sb.append("Name: ").append(name);
            sb.append(", Email: ").append(email);
            sb.append(", Phone: ").append(phone);
            sb.append(", Gender: ").append(gender);
            // The output format depends on the default locale and time zone of the JVM.
            sb.append(", DOB: ").append(new Date(dob).toLocaleString());

            sb.append(", IsEmployed: ").append(employed);
            sb.append(", EmploymentType: ").append(employmentType);
            sb.append(", EducationType: ").append(educationType);
            sb.append(", IsMarried: ").append(married);
            sb.append(", Age: ").append(age);

        }catch (Exception e)
        {
            ;
        }

        return sb.toString();
    }
}
